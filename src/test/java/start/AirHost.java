package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import device.Device;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The AIR host example, doing AIR's part: loads -Dextension=<class>, creates its context of
 * -DcontextType (default "main") with an activity, calls -Dfunction=<name> with -Dargs=<JSON
 * array of strings and numbers>, and prints the returned value and each status event. A screen
 * that the call starts is launched and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Device.registerProviders();
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("extension")).getDeclaredConstructor().newInstance();
		FREContext context = Device.air(extension, System.getProperty("contextType", "main"));
		JSONArray json = new JSONArray(System.getProperty("args", "[]"));
		Object[] args = new Object[json.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = json.get(i);
		}
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		FREObject result = Device.call(context, System.getProperty("function"), args);
		System.out.println("returned: " + result);
		// Work that the call left running on its own threads reports before the host ends.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(60000);
			}
		}
		Intent started = shadowOf(context.getActivity()).getNextStartedActivity();
		if (started != null) {
			Screen.launch(started);
		}
		Screen.printNotifications();
	}
}
