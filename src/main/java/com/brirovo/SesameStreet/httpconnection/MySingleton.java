/*
 * Lazily creates one Volley RequestQueue and shares it across callers.
 */
package com.brirovo.SesameStreet.httpconnection;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class MySingleton {

	private static MySingleton mInstance;
	private RequestQueue requestQueue;

	private MySingleton(Context context) {
		// The application context is used so the queue does not hold on to the activity that first
		// asked for it.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * The method is synchronized so two threads calling it at once cannot create two instances.
	 */
	public static synchronized MySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySingleton(context);
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
