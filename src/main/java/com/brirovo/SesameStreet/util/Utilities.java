/*
 * Maps a category string to a notification number and streams a URL into a file.
 */
package com.brirovo.SesameStreet.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utilities {

    /**
     * Maps each category string to a fixed number, e.g. "class_work" gives 3. Matching is
     * case-sensitive, and any other string gives 6. A null category throws NullPointerException.
     */
    public static int returnNotificationID(String category) {
        if (category.equals("diary")) {
            return 0;
        } else if (category.equals("notice")) {
            return 1;
        } else if (category.equals("field_institute_event")) {
            return 2;
        } else if (category.equals("class_work")) {
            return 3;
        } else if (category.equals("curriculum")) {
            return 4;
        } else if (category.equals("magical_moments")) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * Read buffer size: 1,048,576 bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /** Returns whether the whole file was saved; a failed download leaves no file behind. */
    public static boolean downloadFile(String fileURL, File file) {
        // Any IOException, including a malformed URL, an HTTP error or a failed write, falls
        // through to deleting the partial file and returning false.
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // Copies chunks of up to a megabyte until read returns -1 at end of stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                // Runs after try-with-resources has closed both streams.
                urlConnection.disconnect();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.delete();
        return false;
    }
}
