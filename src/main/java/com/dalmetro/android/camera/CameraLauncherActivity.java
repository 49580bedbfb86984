/*
 * Runs a device camera app for the extension and routes what it returns. onCreate picks image or
 * video capture from the launching action and starts the camera for a result. onActivityResult
 * then reports a taken image as an upload status, hands other successful captures to
 * TrimmerActivity, or removes the pre-made media row on cancel. fileUri is the one piece of state
 * shared by these steps, and onSaveInstanceState keeps it through recreation. Every path through
 * onActivityResult ends the activity, and onDestroy then reports completion.
 */
package com.dalmetro.android.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Window;

import com.dalmetro.android.trimmer.TrimmerActivity;
import com.dalmetro.android.util.MediaUtils;
import com.dalmetro.android.util.ResourceFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraLauncherActivity extends Activity {
	
	/**
	 * Distinct request codes let onActivityResult tell an image capture (1243) from a video
	 * capture (1244); any OK result whose code is not 1243 takes the trimmer branch.
	 */
	private static final int RQ_CODE_VIDEO = 1244;
	private static final int RQ_CODE_IMG = 1243;
	private static final String TAG = "CameraLauncherActivity";
	/**
	 * Content URI of the MediaStore row made before image capture; it stays null for video, so
	 * only an image flow can delete a row on cancel.
	 */
	private Uri fileUri;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		// no title bar
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// A recreated activity keeps waiting for the camera it started, with the saved output URI.
		// Otherwise the action is matched by substring, so any action that contains this text
		// selects image capture.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		} else if (getIntent().getAction().contains("com.dalmetro.android.camera.CAPTURE_IMAGE")) {
			ContentValues values = new ContentValues();
			// The row is made before the camera runs so the camera can write into it through
			// EXTRA_OUTPUT; its title carries the current time in milliseconds.
			values.put(Media.TITLE, "IMG_" + System.currentTimeMillis() + ".jpg");
			fileUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.v(TAG, "Starting activity with intent " + intent + " and RQ code" + RQ_CODE_IMG);
			startActivityForResult(intent, RQ_CODE_IMG);
		} else if (getIntent().getAction().contains("com.dalmetro.android.camera.CAPTURE_VIDEO")) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 1 asks the camera app for high quality; the video URI comes back in the
			// result intent, not in fileUri.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.v(TAG, "Starting activity with intent " + intent + " and RQ code" + RQ_CODE_VIDEO);
			startActivityForResult(intent, RQ_CODE_VIDEO);
		} else {
			Log.w(TAG, "Unrecognized action in intent! " + getIntent().getAction());
			finish();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult()");
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RQ_CODE_IMG) {
				if (fileUri != null) {
					Log.d(TAG, "Image saved to:\n" + fileUri);
					Log.d(TAG, "Image path:\n" + fileUri.getPath());
				}
				
				// Resolves the content URI to a file path and reports it under the status code
				// upload, as a one-entry paths array with trim false and completed true.
				String imagePath = MediaUtils.getRealPathFromURI(this, fileUri);
				JSONObject status = new JSONObject();
				try {
					status.put("trim", false);
					status.put("completed", true);
					JSONArray paths = new JSONArray();
					paths.put(imagePath);
					status.put("paths", paths);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				ResourceFetcher.sendStatus(getApplicationContext(), "upload", status.toString());
			} else {
				Log.i(TAG, "Activity result! " + requestCode + " " + resultCode + " " + data.toString());

				// hand the captured media to the trimmer
				String type = data.getType();
				// The camera may return no MIME type, so one is chosen from the request code.
				if (type == null) {
					if (requestCode == RQ_CODE_VIDEO) {
						type = "video/mp4";
					} else {
						type = "image/jpeg";
					}
				}
				
				Intent trimIntent = ResourceFetcher.getIntent("com.dalmetro.android.trimmer.TRIM_VIDEO");
				trimIntent.setComponent(new ComponentName(getApplicationContext(), TrimmerActivity.class));
				trimIntent.setData(data.getData());
				trimIntent.putExtra(getPackageName()
						+ ".trimmer.type", type);
				startActivityForResult(trimIntent,
						TrimmerActivity.RQ_CODE_TRIM);
			}
		} else {
			Log.i(TAG, "Activity cancelled! " + requestCode + " " + resultCode);
			// The media row made for an image that was not taken is removed.
			if (fileUri != null) {
				getContentResolver().delete(fileUri, null, null);
			}
		}
		
		// Runs for every result code, so the activity never stays open after a camera result.
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends a completed status with an empty JSON object each time the activity is destroyed.
		ResourceFetcher.sendStatus(getApplicationContext(), "completed", "{}");
	}

}
