/*
 * Runs a single HTTP GET off the UI thread and hands the body to an HttpCallBack: preExecute runs
 * before the request and postExecute runs with the result. The caller builds the task with a type
 * and a callback, then calls execute with the URL; only the first URL is used. Any failure yields
 * a null result.
 */
package com.brirovo.SesameStreet.httpconnection;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetRequestService extends AsyncTask<String, Void, String> {

	private HttpCallBack httpCallBack;
	private String requestType;

	public HttpGetRequestService(String type, HttpCallBack callBack){
		this.httpCallBack = callBack;
		this.requestType = type;
	}
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		httpCallBack.preExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		httpCallBack.postExecute(result);
	}

	@Override
	protected String doInBackground(String... urls) {
		return makeServiceCall(urls[0]);
	}

	/**
	 * Returns null on any exception, including 4xx and 5xx responses, where getInputStream throws
	 * IOException, so postExecute must handle null.
	 */
	public String makeServiceCall(String data){
		String result = null;
		HttpURLConnection httpUrlConnection = null;
		try{
			URL url = new URL(data);
			httpUrlConnection = (HttpURLConnection) url
					.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			
			InputStream in = new BufferedInputStream(
					httpUrlConnection.getInputStream());
			result = convertStreamToString(in);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Reads line by line, so every line, the last included, ends with '\n'. On a read error it
	 * returns what was read so far, and the stream is closed in every case. It decodes with the
	 * platform default charset.
	 */
	static String convertStreamToString(InputStream iStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				iStream));
		StringBuilder sBuilder = new StringBuilder();

		String responseLine = null;
		try {
			while ((responseLine = reader.readLine()) != null) {
				sBuilder.append(responseLine).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sBuilder.toString();
	}
}
