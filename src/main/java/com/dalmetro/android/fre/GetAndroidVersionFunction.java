/*
 * Returns the device's Android release string to the calling runtime as a new function result; if
 * creating that result throws, the error is logged and null is returned instead.
 */
package com.dalmetro.android.fre;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the device's Android version string, such as "15".
 */
public class GetAndroidVersionFunction implements FREFunction {

	private static final String TAG = "GetAndroidVersionFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(Build.VERSION.RELEASE);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

}
