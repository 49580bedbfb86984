package com.dalmetro.android.trimmer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmetro.android.util.ResourceFetcher;
import com.dalmetro.android.videoservices.MP4Tool;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the frame at the start of the selection as a JPEG, reports the action's status with the
 * path to upload and the thumbnail, and finishes the trimmer, whose onDestroy then starts a queued
 * trim.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "ThumbnailTask";

	private final String mInPath;
	private final String mTrimmedPath;
	private final double mStart;
	private final String mAction;
	private final Activity mActivity;

	/**
	 * @param trimmedPath the path a queued trim writes to, or null when nothing is trimmed
	 * @param start the selection's start in seconds
	 */
	public ThumbnailTask(String inPath, String trimmedPath, double start, String action, Activity activity) {
		mInPath = inPath;
		mTrimmedPath = trimmedPath;
		mStart = start;
		mAction = action;
		mActivity = activity;
	}

	/**
	 * Returns the thumbnail's path, or null when no frame comes back.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			Bitmap frame = MP4Tool.getFrameAt(mInPath, Math.round(mStart * 1000000));
			if (frame == null) {
				return null;
			}
			String name = new File(mInPath).getName();
			File thumbnail = new File(mActivity.getExternalFilesDir(null), name.replaceFirst("\\.[^.]*$", "") + "_" + mStart + ".jpg");
			FileOutputStream out = new FileOutputStream(thumbnail);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return thumbnail.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String thumbnail) {
		JSONObject status = new JSONObject();
		try {
			status.put("trim", mTrimmedPath != null);
			status.put("completed", mTrimmedPath == null);
			status.put("paths", new JSONArray().put(mTrimmedPath != null ? mTrimmedPath : mInPath));
			if (thumbnail != null) {
				status.put("thumbnail", thumbnail);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		ResourceFetcher.sendStatus(mActivity.getApplicationContext(), mAction, status.toString());
		mActivity.finish();
	}
}
