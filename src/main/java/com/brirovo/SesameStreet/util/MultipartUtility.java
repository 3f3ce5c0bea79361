/*
 * Builds and sends a multipart/form-data POST in three steps: the constructor opens the connection
 * and its output stream, addFilePart streams each file as one part, and finish writes the closing
 * boundary and reads the answer. Parts must all be added before finish, because finish closes the
 * stream.
 */
package com.brirovo.SesameStreet.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * POSTs files as a multipart/form-data request over HttpURLConnection.
 */
public class MultipartUtility {

    /**
     * The boundary comes from the millisecond clock and must not occur inside any file's bytes, or
     * the server will split the body there.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream starts the request, so every header must be set before this
        // line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        // The part header names the form field, gives the file's own name and an octet-stream
        // type, and ends with a blank line before the file's bytes.
        outputStream.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + uploadFile.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
        FileInputStream inputStream = new FileInputStream(uploadFile);
        // The file is copied in 4096-byte chunks, so large files are never held in memory whole.
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        // This CRLF ends the part before the next boundary line.
        outputStream.write("\r\n".getBytes(charset));
    }

    /**
     * Ends the request and returns the server's answer, line by line.
     */
    public List<String> finish() throws IOException {
        // The closing boundary carries a trailing "--" to mark the end of the body.
        outputStream.write(("--" + boundary + "--\r\n").getBytes(charset));
        outputStream.close();
        int status = httpConn.getResponseCode();
        // Any status other than 200, even another 2xx, throws, and the answer body is not read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }
}
