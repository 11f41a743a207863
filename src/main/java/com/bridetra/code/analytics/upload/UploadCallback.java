/*
 * Callback passed with each post, for a result string and for completion.
 */
package com.bridetra.code.analytics.upload;

public interface UploadCallback {
	void onComplete();
	void onResult(String result);
}
