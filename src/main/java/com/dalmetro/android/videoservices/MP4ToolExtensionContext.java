/*
 * Maps the three names the runtime calls by to new function objects, building a fresh map on each
 * getFunctions call. dispose only logs, so the context holds no state to release.
 */
package com.dalmetro.android.videoservices;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the function map of the MP4 tools.
 */
public class MP4ToolExtensionContext extends FREContext {

	private static final String TAG = "MP4ToolExtensionContext";

	@Override
	public void dispose() {
		Log.v(TAG, "dispose()");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.v(TAG, "getFunctions()");
		// A new map and new function instances per call, so no caller shares them.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("getKeyFrames", new GetKeyFramesFunction());
		functionMap.put("trimMP4", new TrimMP4Function());
		functionMap.put("getFrameAt", new GetFrameAtFunction());

		return functionMap;
	}

}
