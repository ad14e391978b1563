package com.minelio.push;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a GET request to the given URL off the main thread; the answer is logged.
 */
public class URLRequest extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setRequestMethod("GET");
			try (InputStream in = conn.getInputStream()) {
				String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				Log.d("gcm", conn.getResponseCode() + " " + answer);
				return answer;
			} finally {
				conn.disconnect();
			}
		} catch (IOException ex) {
			Log.i("gcm", "request failed: " + ex);
			return null;
		}
	}

}
