package com.dalmetro.android.fre;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmetro.android.util.NotificationHandlerForFlex;
import com.dalmetro.android.util.UploadNotificationHandler;

import java.util.Arrays;

import org.json.JSONObject;

public class NotifyProgressFunction implements FREFunction {
	
	private static final String TAG = "NotifyProgress";
	private UploadNotificationHandler mNotificationHandler;

	public NotifyProgressFunction() {
		try {
			// The handler takes a service. This one has an empty onHandleIntent. If construction
			// throws, mNotificationHandler stays null.
			mNotificationHandler = new NotificationHandlerForFlex(new IntentService(null) {
				@Override
				protected void onHandleIntent(Intent intent) {
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.v(TAG, "call(ctx, " + Arrays.asList(args) + ")");
		// Expects JSON with uid, name, description, an int progress and a Boolean isCancelable. A
		// missing key, a non-Boolean flag or a null handler throws, and that is only logged.
		if (args != null && args.length > 0) {
			try {
				JSONObject params = new JSONObject(args[0].getAsString());
				mNotificationHandler.notifyProgress(params.getString("uid"), params.getString("name"), params.getString("description"), params.getInt("progress"), (Boolean) params.get("isCancelable"));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		// Always returns null, even on failure.
		return null;
	}

}
