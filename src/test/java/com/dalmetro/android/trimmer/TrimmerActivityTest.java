/*
 * Drives TrimmerActivity end to end, starting from the extension's "openTrimmer" function and
 * reading the status events sent to the AIR context. setUp runs AsyncTask work inline and copies
 * the raw test clip into a temporary folder. openPrepared starts the activity from the captured
 * intent and fires the player's prepared callback at a chosen duration. The tests then move a
 * knob, press the buttons, or send a share intent, and check the "upload" events, the trimmed
 * file's length and whether the activity finishes. tearDown clears the static FRE context in
 * ResourceFetcher so no test sees the previous one.
 */
package com.dalmetro.android.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.dalmetro.android.R;
import com.dalmetro.android.fre.DalmeTroExtension;
import com.dalmetro.android.util.ResourceFetcher;

import device.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private FREContext air;
	private String clip;

	@Before
	public void setUp() throws Exception {
		// AsyncTask work runs on the calling thread, so idling the main looper is enough to see
		// its results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		air = Device.air(new DalmeTroExtension(), "main");
		clip = new File(temp.getRoot(), "clip.mp4").getPath();
		InputStream raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.test);
		// The copy is named clip.mp4, so a trim from 3 s to 10 s is expected as clip_3.0_10.0.mp4
		// beside it.
		Files.copy(raw, new File(clip).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void tearDown() {
		ResourceFetcher.setFREContext(null);
	}

	/** Opens the clip through openTrimmer and prepares it as the player would, at that duration. */
	private ActivityController<TrimmerActivity> openPrepared(int duration) throws Exception {
		Device.call(air, "openTrimmer", clip);
		// openTrimmer starts the screen from AIR's activity; the captured intent is what
		// TrimmerActivity is built with.
		Intent started = shadowOf(air.getActivity()).getNextStartedActivity();
		ActivityController<TrimmerActivity> controller = Robolectric.buildActivity(TrimmerActivity.class, started).setup();
		VideoView video = controller.get().findViewById(R.id.trimmer_video_view);
		// The duration must be set before the prepared callback fires, since the bars shown depend
		// on it: the cancel test gets none at 2900 ms.
		shadowOf(video).setDuration(duration);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Runs the work the prepared callback posted, so the bar exists and has a width before any
		// touch.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void touch(RangeSeekBar<?> bar, int action, float x) {
		// Touches land at the vertical middle of the bar; x is in bar pixels.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
	}

	/**
	 * Fails unless the event at that index carries the given code, then parses its level as JSON.
	 */
	private JSONObject status(int index, String code) throws Exception {
		String[] event = air.getStatusEvents().get(index);
		assertEquals(code, event[0]);
		return new JSONObject(event[1]);
	}

	@Test
	public void aMovedKnobTrimsTheClipAndReportsTheThumbnailThenTheTrimmedFile() throws Exception {
		ActivityController<TrimmerActivity> controller = openPrepared(10000);
		TrimmerActivity trimmer = controller.get();
		ViewGroup bars = trimmer.findViewById(R.id.trimmer_bar_container);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) bars.getChildAt(0);
		// A zero width would put every touch at x = 0 and move no knob.
		assertTrue(bar.getWidth() > 0);

		// The left knob, dragged to about a third, snaps to the key frame at 3000 ms, and keeps it
		// when the screen is paused and the player prepared again on resume.
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.31f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.31f);
		controller.pause().resume();
		// The resumed screen prepares the player again, so the callback is fetched anew and fired.
		shadowOf((VideoView) trimmer.findViewById(R.id.trimmer_video_view)).getOnPreparedListener().onPrepared(null);
		Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		// The frame sits at 3,000,000 µs, the 3000 ms trim start, so the thumbnail can be made
		// from it.
		ShadowMediaMetadataRetriever.addFrame(clip, 3000000L, frame);

		ViewGroup buttons = trimmer.findViewById(R.id.trimmer_button_container);
		// Child 1 starts the trim and child 0 cancels; the first "upload" event names the output
		// path with trim true and completed false before the cut is done.
		buttons.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject shown = status(0, "upload");
		assertTrue(shown.getBoolean("trim"));
		assertFalse(shown.getBoolean("completed"));
		String trimmed = shown.getJSONArray("paths").getString(0);
		assertTrue(trimmed, trimmed.endsWith("clip_3.0_10.0.mp4"));
		assertTrue(new File(shown.getString("thumbnail")).length() > 0);
		// The screen closes once the first event is sent and does not wait for the trim.
		assertTrue(trimmer.isFinishing());

		controller.pause().stop().destroy();
		// After teardown and idling, a second "upload" event is expected with completed true and
		// the same path.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject done = status(1, "upload");
		assertTrue(done.getBoolean("completed"));
		assertEquals(trimmed, done.getJSONArray("paths").getString(0));
		FileInputStream in = new FileInputStream(trimmed);
		MovieHeaderBox header = new IsoFile(in.getChannel()).getMovieBox().getMovieHeaderBox();
		in.close();
		// Duration in seconds is the movie header's duration over its timescale; the loose 1 to 9
		// s bounds only check that the 10 s clip was cut.
		double seconds = header.getDuration() / (double) header.getTimescale();
		assertTrue("trimmed to " + seconds + " s", seconds > 1 && seconds < 9);
	}

	@Test
	public void cancelClosesWithoutStatusAndAShortClipGetsNoBar() throws Exception {
		TrimmerActivity trimmer = openPrepared(10000).get();
		((ViewGroup) trimmer.findViewById(R.id.trimmer_button_container)).getChildAt(0).performClick();
		assertTrue(trimmer.isFinishing());
		// Cancel finishes the screen without sending any status event.
		assertEquals(0, air.getStatusEvents().size());

		trimmer = openPrepared(2900).get();
		// The 2900 ms clip is prepared like the long one, yet its bar container stays empty.
		assertEquals(0, ((ViewGroup) trimmer.findViewById(R.id.trimmer_bar_container)).getChildCount());
	}

	@Test
	public void sharedMediaIsReportedForUploadAtOnce() throws Exception {
		// The providers must be registered before addMedia inserts rows; each file is then
		// addressed as row 1 of its table.
		Device.registerProviders();
		String image = Device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shared.jpg", "image/jpeg", 1, 10);
		String video = Device.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "shared.mp4", "video/mp4", 1, 10);
		Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*");
		send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
				ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1))));
		// The manifest must route a multi-send of videos to TrimmerActivity.
		assertEquals(TrimmerActivity.class.getName(), air.getActivity().getPackageManager().resolveActivity(send, 0).activityInfo.name);

		// Only onCreate runs: the activity reports the shared files at once and finishes, listing
		// their file paths in stream order, image then video.
		TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, send).create().get();
		assertTrue(trimmer.isFinishing());
		JSONObject upload = status(0, "upload");
		assertEquals(image, upload.getJSONArray("paths").getString(0));
		assertEquals(video, upload.getJSONArray("paths").getString(1));
	}
}
