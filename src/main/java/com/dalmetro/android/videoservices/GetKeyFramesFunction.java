/*
 * AIR native-extension function that returns the key-frame times, in milliseconds, of the video at
 * args[0] as one comma-separated string. It sets MP4Tool's static config to that path, with no
 * output and zero times, then reads the result.
 */
package com.dalmetro.android.videoservices;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class GetKeyFramesFunction implements FREFunction {

	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		new MP4Tool(c.getActivity());
		
		FREObject l_inURL = args[0];
		FREObject ret = null;
		try {

			MP4Tool.config(l_inURL.getAsString(), "", 0, 0);
			// getKeyFrames catches its own errors and returns their text, so parse failures reach
			// AIR as a string, not null.
			ret = FREObject.newObject(MP4Tool.getKeyFrames());
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
