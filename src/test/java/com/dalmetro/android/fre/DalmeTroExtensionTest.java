/*
 * Calls the extension's functions through a fake runtime context and checks their effects on the
 * device. The screen functions start the matching activities and pass the selector config on.
 * getAndroidVersion returns the release string. notifyProgress keeps one notification per upload
 * uid and turns its cancel button into a cancel_upload status event.
 */
package com.dalmetro.android.fre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmetro.android.R;
import com.dalmetro.android.camera.CameraLauncherActivity;
import com.dalmetro.android.mediaselector.MediaSelectorActivity;
import com.dalmetro.android.trimmer.TrimmerActivity;
import com.dalmetro.android.util.NotificationHandlerForFlex;

import device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DalmeTroExtensionTest {

	private DalmeTroExtensionContext air;

	@Before
	public void setUp() {
		air = Device.air(new DalmeTroExtension(), "main");
	}

	@After
	public void tearDown() {
		air.dispose();
	}

	private String startedActivity(String function, Object... args) throws Exception {
		// Screen functions return null, so a non-null result fails here before the intent is read.
		assertNull(Device.call(air, function, args));
		Intent started = shadowOf(air.getActivity()).getNextStartedActivity();
		return air.getActivity().getPackageManager().resolveActivity(started, 0).activityInfo.name;
	}

	@Test
	public void eachScreenFunctionStartsItsActivityAndTheConfigReachesTheScreen() throws Exception {
		String config = "{\"actions\": [{\"label\": \"Go\", \"action\": \"go\"}]}";
		assertEquals(MediaSelectorActivity.class.getName(), startedActivity("openSelector", config));
		assertEquals(CameraLauncherActivity.class.getName(), startedActivity("captureImage"));
		assertEquals(CameraLauncherActivity.class.getName(), startedActivity("captureVideo"));
		assertEquals(TrimmerActivity.class.getName(), startedActivity("openTrimmer", "/sdcard/clip.mp4"));
		// Four screen calls record only three status events, and the first is the selector's
		// started event.
		assertEquals(3, air.getStatusEvents().size());
		assertEquals("started OpenSelector", String.join(" ", air.getStatusEvents().get(0)));

		// The trimmer is opened again to check that the config given to openSelector earlier, with
		// one action labelled Go, reaches the trimmer's button row.
		Device.call(air, "openTrimmer", "/sdcard/clip.mp4");
		Intent trim = shadowOf(air.getActivity()).getNextStartedActivity();
		TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
		LinearLayout buttons = trimmer.findViewById(R.id.trimmer_button_container);
		assertEquals(1, buttons.getChildCount());
		assertEquals("Go", ((Button) buttons.getChildAt(0)).getText().toString());
	}

	@Test
	public void getAndroidVersionReturnsTheDevicesVersion() throws Exception {
		assertEquals(Build.VERSION.RELEASE, Device.call(air, "getAndroidVersion").getAsString());
	}

	@Test
	public void notifyProgressPostsMovesAndCancelsAnUploadNotification() throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) air.getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
		Device.call(air, "notifyProgress", "{\"name\": \"a\", \"description\": \"b\", \"progress\": 5, \"isCancelable\": true}");
		// Progress without a uid posts no notification.
		assertEquals(0, notifications.size());

		String upload = "{\"uid\": \"u1\", \"name\": \"clip.mp4\", \"description\": \"Uploading\", \"progress\": 40, \"isCancelable\": true}";
		Device.call(air, "notifyProgress", upload);
		assertEquals(1, notifications.size());
		Device.call(air, "notifyProgress", upload.replace("u1", "u2"));
		assertEquals(2, notifications.size());
		Device.call(air, "notifyProgress", upload.replace("Uploading", "Half done"));
		// Notifications are keyed by uid. A new uid adds one, and the same uid with a new
		// description updates its notification in place.
		assertEquals(2, notifications.size());
		View shown = null;
		for (Notification notification : notifications.getAllNotifications()) {
			// Each notification's remote views are inflated into real views so their text and
			// progress can be read.
			View view = notification.contentView.apply(air.getActivity(), new FrameLayout(air.getActivity()));
			if (((TextView) view.findViewById(R.id.status_text)).getText().toString().equals("Half done")) {
				shown = view;
			}
		}
		assertEquals(40, ((ProgressBar) shown.findViewById(R.id.status_progress)).getProgress());

		shown.findViewById(R.id.button_cancel).performClick();
		// Work that the click posts to the main looper runs here, before the status is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The cancel reports the uid, u1, of the notification whose description was updated.
		assertEquals("cancel_upload u1", String.join(" ", air.getStatusEvents().get(0)));
		// Only that upload's notification goes away, leaving u2's.
		assertEquals(1, notifications.size());

		NotificationHandlerForFlex handler = new NotificationHandlerForFlex(air.getActivity());
		handler.notifyProgress("other.mp4", "other.mp4", "Uploading", 0, true);
		handler.cancelUpload();
		// The handler built straight on the activity adds one notification, and its cancelUpload
		// removes none, so one plus one stays at two.
		assertEquals(2, notifications.size());
	}
}
