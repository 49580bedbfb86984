package com.dalmetro.android.fre;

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

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.v(TAG, "call(ctx, " + Arrays.asList(args) + ")");
		// Expects JSON with uid, name, description, an int progress and a Boolean isCancelable. A
		// missing key or a non-Boolean flag throws, and that is only logged.
		if (args != null && args.length > 0) {
			try {
				// Built on the first call, over the activity that the FRE context holds.
				if (mNotificationHandler == null) {
					mNotificationHandler = new NotificationHandlerForFlex(context.getActivity());
				}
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
