package com.dalmetro.android.mediaselector.data;

/**
 * States of a file as it is selected and uploaded.
 */
public enum FileStatus {

	/**
	 * The file has not been chosen for upload.
	 */
	NOT_SELECTED,

	/** Selected, ready to upload **/
	SELECTED,

	/** Uploading */
	IN_PROGRESS,

	/** File is completed or ready to be downloaded **/
	COMPLETED,

	/** Cancelled */
	CANCELLED,

	/** Failed */
	FAILED;

}
