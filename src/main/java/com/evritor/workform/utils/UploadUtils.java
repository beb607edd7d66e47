package com.evritor.workform.utils;

/**
 * Callback of a finished image upload: the image's number and where it is stored (null when the
 * upload failed).
 */
public class UploadUtils {

	/**
	 * Implementations must handle a null url.
	 */
	public interface OnUploadFinishedListener {
		void onUploadFinished(int no, String url);
	}
}
