/*
 * Drives the camera launcher the way the runtime does. An extension function is called on a fake
 * runtime context, the intent it starts is fed to a Robolectric activity, and the status events
 * the context records are read back. The tests follow an image capture into a new media row and an
 * upload event, a launcher recreated from saved state while the camera is open, a video handed on
 * to the trimmer, a cancel, and an unknown action.
 */
package com.dalmetro.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.adobe.fre.FREContext;
import com.dalmetro.android.fre.DalmeTroExtension;
import com.dalmetro.android.trimmer.TrimmerActivity;
import com.dalmetro.android.util.ResourceFetcher;

import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CameraLauncherActivityTest {

	private FREContext air;

	@Before
	public void setUp() {
		Device.registerProviders();
		// Each test gets a new context of type main, whose recorded statuses are read through
		// getStatusEvents.
		air = Device.air(new DalmeTroExtension(), "main");
	}

	@After
	public void tearDown() {
		// ResourceFetcher keeps the context statically, so it is cleared to keep a later test from
		// sending statuses to this one.
		ResourceFetcher.setFREContext(null);
	}

	/** Calls the function, launches the screen it starts, and returns its controller. */
	private ActivityController<CameraLauncherActivity> launch(String function) throws Exception {
		// The function starts the launcher from the runtime's activity. That intent is taken from
		// the activity's shadow and replayed into a fresh activity set up through resume.
		Device.call(air, function);
		Intent started = shadowOf(air.getActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(CameraLauncherActivity.class, started).setup();
	}

	private List<String> codes() {
		List<String> codes = new ArrayList<String>();
		// Each recorded event is an array whose first element is the code and whose second is the
		// level.
		for (String[] event : air.getStatusEvents()) {
			codes.add(event[0]);
		}
		return codes;
	}

	@Test
	public void anImageGoesIntoANewMediaRowAndIsSentForUpload() throws Exception {
		CameraLauncherActivity camera = launch("captureImage").get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture must carry an output row that already exists in the media store, with a .jpg
		// path, before the camera returns.
		Uri row = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor cursor = camera.getContentResolver().query(row, new String[] {"_data"}, null, null, null);
		assertTrue(cursor.moveToFirst());
		String path = cursor.getString(0);
		assertTrue(path.endsWith(".jpg"));

		// No data intent comes back, just as when a camera writes to EXTRA_OUTPUT, so the launcher
		// has to use the row it created.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// With no destroy in between, the upload event follows started directly, at index 1.
		String[] upload = air.getStatusEvents().get(1);
		assertEquals("upload", upload[0]);
		assertEquals(path, new JSONObject(upload[1]).getJSONArray("paths").getString(0));
		assertTrue(camera.isFinishing());
	}

	@Test
	public void aLauncherRecreatedWhileTheCameraIsInFrontSendsTheSameRow() throws Exception {
		Device.call(air, "captureImage");
		Intent started = shadowOf(air.getActivity()).getNextStartedActivity();
		ActivityController<CameraLauncherActivity> controller = Robolectric.buildActivity(CameraLauncherActivity.class, started).setup();
		// The for-result record keeps the request code that is handed to the recreated launcher
		// below.
		IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
		// Clearing the queue lets the later null check see only what the recreated activity
		// starts.
		shadowOf(controller.get()).clearNextStartedActivities();
		Cursor cursor = controller.get().getContentResolver().query((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] {"_data"}, null, null, null);
		cursor.moveToFirst();
		Bundle state = new Bundle();
		// Saving state and then destroying imitates the system dropping the launcher while the
		// camera app is in front.
		controller.pause().stop().saveInstanceState(state).destroy();

		// Only created from the saved bundle, not resumed, and it must not start a second camera.
		CameraLauncherActivity recreated = Robolectric.buildActivity(CameraLauncherActivity.class, started).create(state).get();
		assertNull(shadowOf(recreated).getNextStartedActivity());
		// The result is delivered with the original request code, as the system would after
		// recreation.
		recreated.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		assertEquals("[started, completed, upload]", codes().toString());
		// The upload names the same row's path that the first launcher created, so the saved state
		// carried it across.
		assertEquals(cursor.getString(0), new JSONObject(air.getStatusEvents().get(2)[1]).getJSONArray("paths").getString(0));
	}

	@Test
	public void aVideoGoesToTheTrimmerWithItsUriAndType() throws Exception {
		CameraLauncherActivity camera = launch("captureVideo").get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The URI and type are invented; the test checks only that both are forwarded unchanged to
		// the trimmer.
		Uri video = Uri.parse("content://media/external/video/media/7");
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().setDataAndType(video, "video/3gpp"));

		Intent trim = shadowOf(camera).getNextStartedActivity();
		assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals(video, trim.getData());
		// The MIME type travels as a string extra under the trimmer's own key.
		assertEquals("video/3gpp", trim.getStringExtra("com.dalmetro.android.trimmer.type"));
	}

	@Test
	public void aCancelReportsNoUploadAndAnUnknownActionFinishes() throws Exception {
		ActivityController<CameraLauncherActivity> controller = launch("captureImage");
		CameraLauncherActivity camera = controller.get();
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		// The lifecycle is run to destroy so any event sent on teardown is recorded too. A cancel
		// records no upload.
		controller.pause().stop().destroy();
		assertEquals("[started, completed]", codes().toString());

		// An action the launcher does not know makes it finish during creation.
		Intent unknown = new Intent("com.dalmetro.android.camera.CAPTURE_SOUND");
		assertTrue(Robolectric.buildActivity(CameraLauncherActivity.class, unknown).create().get().isFinishing());
	}
}
