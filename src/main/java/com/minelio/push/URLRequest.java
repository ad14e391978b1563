/*
 * Runs one blocking GET on AsyncTask's background thread and reads only the status code of
 * urls[0]; the connection is always disconnected in finally, and any IOException, a malformed URL
 * among them, turns into -1.
 */
package com.minelio.push;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request to the given URL off the main thread and returns the answer's status code,
 * or -1 when the request fails.
 */
public class URLRequest extends AsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setRequestMethod("GET");
			try {
				int code = conn.getResponseCode();
				Log.d("gcm", "answered " + code);
				return code;
			} finally {
				conn.disconnect();
			}
		} catch (IOException ex) {
			Log.i("gcm", "request failed: " + ex);
			return -1;
		}
	}

}
