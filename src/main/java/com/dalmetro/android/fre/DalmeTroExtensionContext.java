/*
 * Exposes the Java functions by name and holds the JSON config that the launcher functions store,
 * for later steps to read through getConfig.
 */
package com.dalmetro.android.fre;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalmetro.android.util.ResourceFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DalmeTroExtensionContext extends FREContext {

	private static final String TAG = "MediaSelectorExtensionContext";
	public final String contextType;
	private JSONObject config;

	public DalmeTroExtensionContext(String contextType) {
		this.contextType = contextType;
	}

	@Override
	public void dispose() {
		Log.v(TAG, "dispose()");
		// Clears the ResourceFetcher registration made in DalmeTroExtension.createContext.
		ResourceFetcher.setFREContext(null);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.v(TAG, "getFunctions()");
		// Each call builds a new map with new function instances, keyed by the names the caller
		// uses to invoke them.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("openSelector", new OpenSelectorFunction());
		functionMap.put("openTrimmer", new OpenTrimmerFunction());
		functionMap.put("notifyProgress", new NotifyProgressFunction());
		functionMap.put("getAndroidVersion", new GetAndroidVersionFunction());
		functionMap.put("captureImage", new CaptureImageFunction());
		functionMap.put("captureVideo", new CaptureVideoFunction());

		return functionMap;
	}

	public JSONObject getConfig() {
		return this.config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

}
