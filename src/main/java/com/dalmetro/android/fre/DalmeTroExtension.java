/*
 * Entry object for the native extension; each context it creates is registered with
 * ResourceFetcher, so a newer context replaces the older one there.
 */
package com.dalmetro.android.fre;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.dalmetro.android.util.ResourceFetcher;

public class DalmeTroExtension implements FREExtension {
	
	private static final String TAG = "MediaSelectorExtension";

	@Override
	public FREContext createContext(String contextType) {
		Log.v(TAG, "createContext(" + contextType + ")");
		final DalmeTroExtensionContext extensionContext = new DalmeTroExtensionContext(contextType);
		ResourceFetcher.setFREContext(extensionContext);
		return extensionContext;
	}

	@Override
	public void dispose() {
		// Only logs; this class keeps no state to release.
		Log.v(TAG, "dispose()");
	}

	@Override
	public void initialize() {
		Log.v(TAG, "initialize()");
	}
	
}
