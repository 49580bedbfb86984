package com.dalmetro.android.videoservices;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * Entry point that creates the context through which the MP4 tools are called.
 */
public class MP4ToolExtension implements FREExtension {

	private static final String TAG = "MP4ToolExtension";

	@Override
	public FREContext createContext(String contextType) {
		Log.v(TAG, "createContext(" + contextType + ")");
		return new MP4ToolExtensionContext();
	}

	@Override
	public void dispose() {
		Log.v(TAG, "dispose()");
	}

	@Override
	public void initialize() {
		Log.v(TAG, "initialize()");
	}

}
