/*
 * Checks under Robolectric that each menu button starts the screen it names, and that the
 * notification button posts an ongoing notification. Each click's started intent is taken from the
 * activity's shadow and resolved through the package manager, so the manifest's intent filters are
 * covered as well as the click handlers.
 */
package com.dalmetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalmetro.android.camera.CameraLauncherActivity;
import com.dalmetro.android.mediaselector.MediaSelectorActivity;
import com.dalmetro.android.trimmer.TrimmerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * JUnit builds a new test instance per test method, so each test gets a freshly set-up menu.
	 */
	private final MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);

	private String pressAndResolve(int button) {
		menu.findViewById(button).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		// Resolving the intent, instead of reading its component, lets an implicit intent pass
		// when the manifest routes it to the expected class.
		ResolveInfo info = menu.getPackageManager().resolveActivity(started, 0);
		return info.activityInfo.name;
	}

	@Test
	public void eachButtonStartsWhatItNames() {
		assertEquals(MediaSelectorActivity.class.getName(), pressAndResolve(R.id.menu_button_mediaselector));
		assertEquals(TrimmerActivity.class.getName(), pressAndResolve(R.id.menu_button_trimmer));
		assertEquals(CameraLauncherActivity.class.getName(), pressAndResolve(R.id.menu_button_camera_photo));
		assertEquals(CameraLauncherActivity.class.getName(), pressAndResolve(R.id.menu_button_camera_video));

		menu.findViewById(R.id.menu_button_send_notification).performClick();
		// The notification is looked up under id 42, and its ongoing flag must be set.
		Notification notification = shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
	}
}
