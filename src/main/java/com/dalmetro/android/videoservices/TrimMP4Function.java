package com.dalmetro.android.videoservices;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Starts the trim on a new thread and returns that thread's id as a string right away. Completion
 * arrives as a "trimmed" or "trimmed_error" event whose code holds the same id.
 */
public class TrimMP4Function implements FREFunction {
	
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		
		final MP4Tool tool = new MP4Tool(c.getActivity());
		
		FREObject ret = null;
		try {
			
			final String l_inURL = args[0].getAsString();
			final double start = args[1].getAsDouble();
			final double end = args[2].getAsDouble();
			
			final String l_outURL = args[3].getAsString();
			
			Thread t = new Thread() {
				
				@Override
				public void run() {
					try {
						// The config is static and shared, so it is set inside the thread right
						// before run, and no other trim may set it until this one is done.
						String result;
						synchronized (MP4Tool.class) {
							MP4Tool.config(l_inURL, l_outURL, start, end);		
							
							Log.i("MP4TOOL", "trim("+l_inURL+", "+l_outURL+", "+start+", "+end);
							// run catches its own failures and reports them only in its return
							// value; its status tells whether the cut file was written.
							result = tool.run();
						}
						if ("built outfile".equals(tool.getStatus())) {
							c.dispatchStatusEventAsync("trimmed", "" + getId());
						} else {
							c.dispatchStatusEventAsync("trimmed_error", getId() + "|" + result);
						}
					} catch (Exception e) {
						e.printStackTrace();
						c.dispatchStatusEventAsync("trimmed_error", getId() + "|" + e.getLocalizedMessage());
					}
				}
			};
			t.start();
			ret = FREObject.newObject("" + t.getId());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
