package com.tencent.wns.service.upload;

/**
 * Result of a log or file upload.
 */
public interface UploadCallback {
	public void onComplete(boolean success);
}
