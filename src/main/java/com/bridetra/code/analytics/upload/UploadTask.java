package com.bridetra.code.analytics.upload;

/**
 * Holds one post request; run() hands it to HttpPoster, which posts it on a thread of its own.
 */
final class UploadTask {
		final String url;
		final String body;
		final UploadCallback callback;

		UploadTask(String url, String body,UploadCallback callback) {
			this.url = url;
			this.body = body;
			this.callback = callback;
		}

		public void run() {
			HttpPoster.post(url, body, callback);
		}
	}
