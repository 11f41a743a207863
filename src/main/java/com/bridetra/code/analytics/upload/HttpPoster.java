package com.bridetra.code.analytics.upload;

import com.bridetra.code.analytics.RLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a body to the report server: on the calling thread, or with a callback on a thread of its
 * own.
 */
public class HttpPoster {
	/**
	 * Connecting and reading each get this limit, so a post can take about 30 s before failing.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Returns the reply's text, or null when the post fails or the server answers with an error.
	 */
	public static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getInputStream throws on an HTTP error status, so such a reply ends in the catch and
			// gives null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, read);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server names.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			// Any failure gives null, a runtime exception from the connection included.
			RLog.e("post to " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns at once; the callback gets the reply, then onComplete, on the post's own thread.
	 */
	public static void post(final String url, final String body, final UploadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = post(url, body);
				// onComplete follows even when reply is null, but an exception from onResult skips
				// it.
				callback.onResult(reply);
				callback.onComplete();
			}
		}, "ReportSDK-post").start();
	}
}
