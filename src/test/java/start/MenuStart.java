/*
 * Launches the package's launcher activity through Screen, and with -Dbutton presses the Button
 * whose text equals it, ignoring case. It then launches whatever the press started and prints the
 * posted notifications. AsyncTasks run inline and providers are registered first, so the screens
 * can load their data during the run.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import device.Device;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The test app's start: launches the manifest's launcher activity and prints its screen; with
 * -Dbutton=<text> it presses that button and prints what the press started.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuStart {

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Device.registerProviders();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dalmetro.android");
		Activity menu = Screen.launch(launcher);
		String button = System.getProperty("button");
		if (button == null) {
			return;
		}
		ArrayList<View> found = new ArrayList<View>();
		// This search also matches text that only contains the name, so the loop below keeps only
		// a Button whose whole text equals it.
		menu.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(button)) {
				System.out.println("press: " + button);
				view.performClick();
				Intent started = shadowOf(menu).getNextStartedActivity();
				if (started != null) {
					Screen.launch(started);
				}
				Screen.printNotifications();
				return;
			}
		}
		// A missing button fails the run instead of printing nothing.
		throw new AssertionError("no button " + button);
	}
}
