/*
 * Starts video capture for the caller. It builds an intent for the CAPTURE_VIDEO action, which
 * CameraLauncherActivity matches, and may store a JSON config on the shared extension context. It
 * then starts the intent from the context's activity and dispatches a started event.
 */
package com.dalmetro.android.fre;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmetro.android.util.ResourceFetcher;

import java.util.Arrays;

import org.json.JSONObject;

public class CaptureVideoFunction implements FREFunction {
	
	private static final String TAG = "CaptureVideoFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {	
		Log.v(TAG, "call(ctx, " + Arrays.asList(args) + ")");
		Activity activity = context.getActivity();
		Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.camera.CAPTURE_VIDEO");
		// A config that fails to read, parse or cast is only logged, and capture still starts.
		if (args != null && args.length > 0) {
			try {
				String cfg = args[0].getAsString();
				((DalmeTroExtensionContext) context).setConfig(new JSONObject(cfg));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		Log.d(TAG, "Starting activity with intent " + intent);
		activity.startActivity(intent);

		context.dispatchStatusEventAsync("started", "CaptureVideo");
		return null;
	}

}
