package com.dalmetro.android.trimmer;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmetro.android.util.ResourceFetcher;
import com.dalmetro.android.videoservices.MP4Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cuts inPath between start and end seconds into outPath, then reports the action's status with
 * the trimmed path.
 */
public class TrimMp4Task extends AsyncTask<Void, Void, String> {
	private static final String TAG = "TrimMp4Task";

	private final String mInPath;
	private final String mOutPath;
	private final double mStart;
	private final double mEnd;
	private final String mAction;
	private final Activity mActivity;

	public TrimMp4Task(String inPath, String outPath, double start, double end, String action, Activity activity) {
		mInPath = inPath;
		mOutPath = outPath;
		mStart = start;
		mEnd = end;
		mAction = action;
		mActivity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The config is static and shared, so no other trim may set it until this one is done.
		synchronized (MP4Tool.class) {
			MP4Tool.config(mInPath, mOutPath, mStart, mEnd);
			return new MP4Tool(mActivity).run();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "Trim done: " + result);
		JSONObject completion = new JSONObject();
		try {
			completion.put("trim", true);
			completion.put("completed", true);
			completion.put("paths", new JSONArray().put(mOutPath));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// The activity is gone by now, so the status goes out on the application context.
		ResourceFetcher.sendStatus(mActivity.getApplicationContext(), mAction, completion.toString());
	}
}
