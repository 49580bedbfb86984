/*
 * Opens the trimmer on a file path given by the caller. It builds a TRIM_VIDEO intent whose data
 * is a file URI and whose type extra is fixed to video/mp4, then starts it from the context's
 * activity. Unlike the other launchers, it dispatches no started event.
 */
package com.dalmetro.android.fre;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.dalmetro.android.util.ResourceFetcher;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class OpenTrimmerFunction implements FREFunction {
	
	private static final String TAG = "OpenTrimmerFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {	
		Log.v(TAG, "call(ctx, " + Arrays.asList(args) + ")");
		Activity activity = context.getActivity();
		try {
			Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.trimmer.TRIM_VIDEO");
			// The first argument is the file path. The optional second one is a JSON config stored
			// on the shared context; a bad config is only logged.
			Uri uri = Uri.fromFile(new File(args[0].getAsString()));
			intent.setData(uri);
			// The extra key is prefixed with the package name, the same key that
			// CameraLauncherActivity sets for the trimmer.
			intent.putExtra(activity.getPackageName() + ".trimmer.type", "video/mp4");

			if (args != null && args.length > 1) {
				try {
					String cfg = args[1].getAsString();
					((DalmeTroExtensionContext) context).setConfig(new JSONObject(cfg));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			Log.d(TAG, "Starting activity with intent " + intent);
			activity.startActivity(intent);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}

}
