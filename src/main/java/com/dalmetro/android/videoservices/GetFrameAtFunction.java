/*
 * AIR native-extension function that decodes one video frame and returns it as AIR bitmap data.
 * Its arguments are the video path and a time in microseconds, passed as a string. The frame comes
 * from MP4Tool.getFrameAt, and its pixels are copied row by row into a new FREBitmapData. On any
 * failure the stack trace is logged and null is returned.
 */
package com.dalmetro.android.videoservices;

import android.graphics.Bitmap;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class GetFrameAtFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		
		// Built only so the static logger is opened on first use.
		new MP4Tool(c.getActivity());
		FREObject l_inURL = args[0];
		FREObject timeUs = args[1];
		
		FREBitmapData bitmapData = null;
		try {
			
			Bitmap b = MP4Tool.getFrameAt(l_inURL.getAsString(), Long.parseLong(timeUs.getAsString()));
			bitmapData = FREBitmapData.newBitmapData(b.getWidth(), b.getHeight(), true, new Byte[]{15,15,15,15});
			// The pixel buffer may only be used between acquire and release. Android's ARGB pixels
			// are written as little-endian ints, which AIR reads as BGRA, one row per line stride.
			bitmapData.acquire();
			int[] pixels = new int[b.getWidth() * b.getHeight()];
			b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			IntBuffer bits = bitmapData.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
			for (int y = 0; y < b.getHeight(); y++) {
				// Each row starts at the bitmap's line stride, which can be longer than the width,
				// so one bulk copy would shift the rows.
				bits.position(y * bitmapData.getLineStride32());
				bits.put(pixels, y * b.getWidth(), b.getWidth());
			}
			Log.i("MP4Tool", "Captured FREBitmapData of "+bitmapData.getWidth()+" x "+bitmapData.getHeight());
			bitmapData.release();
		} catch (Exception ex) {
			
			error(ex);
			bitmapData = null;
		}
		return bitmapData;
	}

	private static void error(Exception ex) {
		Log.e("MP4Tool", ex.toString());
		StackTraceElement[] stackTrace = ex.getStackTrace();
		for (StackTraceElement element : stackTrace) {
			Log.e("MP4Tool", element.toString());
		}
	}

}
