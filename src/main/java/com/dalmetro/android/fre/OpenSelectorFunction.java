/*
 * Opens the media selector for the caller. It builds an intent for the SELECT_MEDIA action, stores
 * an optional JSON config from the first argument on the shared context, starts the intent from
 * the context's activity and dispatches a started event.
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

public class OpenSelectorFunction implements FREFunction {
	
	private static final String TAG = "OpenSelectorFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {	
		Log.v(TAG, "call(ctx, " + Arrays.asList(args) + ")");
		Activity activity = context.getActivity();
		Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.mediaselector.SELECT_MEDIA");
		// Read, parse or cast failures are only logged, and the selector still opens.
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

		context.dispatchStatusEventAsync("started", "OpenSelector");
		return null;
	}

}
