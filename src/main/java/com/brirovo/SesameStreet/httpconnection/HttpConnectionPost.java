/*
 * Sends a JSON body as a UTF-8 POST on a background thread and passes the answer text, or null on
 * any exception, to the HttpCallBack. The callback's preExecute runs before the request is sent
 * and its postExecute runs afterwards.
 */
package com.brirovo.SesameStreet.httpconnection;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POSTs a JSON body to a url and hands the answer to the callback, in the manner of
 * HttpGetRequestService.
 */
public class HttpConnectionPost extends AsyncTask<Void, Void, String> {

	private HttpCallBack httpCallBack;
	private JSONObject body;
	private String url;

	public HttpConnectionPost(JSONObject body, HttpCallBack callBack, String url) {
		this.body = body;
		this.httpCallBack = callBack;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		httpCallBack.preExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		httpCallBack.postExecute(result);
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset named in the Content-Type header.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status of 400 or above reads the error stream, so the portal's error body still
			// reaches the callback instead of throwing.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			return HttpGetRequestService.convertStreamToString(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
