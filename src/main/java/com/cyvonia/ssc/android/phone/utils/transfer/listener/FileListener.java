/*
 * Receives transfer progress in bytes, success with an etag and content, or failure with an
 * exception and message.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.listener;

public interface FileListener {
	void onProgress(int byteRead, int byteTotal);

	void onSuccess(String etag, byte[] content);

	void onFailure(Exception ex, String msg);
}
