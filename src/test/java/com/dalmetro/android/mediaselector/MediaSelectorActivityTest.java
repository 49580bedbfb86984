/*
 * Exercises the media selector against a fake media store. Files are inserted, the grid's adapter
 * is read to check order and filters, taps are sent as raw down and up touch events, and the
 * status events recorded by the fake runtime context give the picked paths. Async tasks run inline
 * and the static media caches are emptied before each test, so the grid shows only what that test
 * inserted. The main looper is idled wherever the activity posts work back.
 */
package com.dalmetro.android.mediaselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalmetro.android.R;
import com.dalmetro.android.fre.DalmeTroExtension;
import com.dalmetro.android.fre.DalmeTroExtensionContext;
import com.dalmetro.android.mediaselector.data.AudioObject;
import com.dalmetro.android.mediaselector.data.Cache;
import com.dalmetro.android.mediaselector.data.MediaObject;
import com.dalmetro.android.util.ResourceFetcher;
import com.dalmetro.android.util.UIUtils;

import device.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectorActivityTest {

	private String image, audio, video;
	private DalmeTroExtensionContext air;
	private ActivityController<MediaSelectorActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Runs every AsyncTask on the calling thread, so loading finishes inside the call that
		// starts it and only main-looper posts are left to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The caches are static, so without clearing them media from an earlier test would appear
		// in the grid.
		Cache.updateCachedImgs(null);
		Cache.updateCachedAudios(null);
		Cache.updateCachedVideos(null);
		Device.registerProviders();
	}

	@After
	public void tearDown() {
		ResourceFetcher.setFREContext(null);
	}

	private void fillStore() throws Exception {
		// Names are lettered in reverse of the numbers passed, so the newest-first order and the
		// by-name order below differ and show which sort ran.
		image = Device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c_image.jpg", "image/jpeg", 3000, 3000);
		audio = Device.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a_audio.mp3", "audio/mpeg", 1000, 1000);
		video = Device.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b_video.mp4", "video/mp4", 2000, 2000);
	}

	private MediaSelectorActivity open() {
		MediaSelectorActivity activity = Robolectric.setupActivity(MediaSelectorActivity.class);
		// Setup leaves posted work on the main looper, and idling it lets the grid receive its
		// items.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the selector through the extension's openSelector with the given config. */
	private MediaSelectorActivity openFromAir(String config) throws Exception {
		air = Device.air(new DalmeTroExtension(), "main");
		Device.call(air, "openSelector", config);
		// The started intent carries the config, just as the runtime's activity launches it.
		Intent started = shadowOf(air.getActivity()).getNextStartedActivity();
		// The controller is kept so a test can drive the selector through to destroy.
		controller = Robolectric.buildActivity(MediaSelectorActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Taps the grid item showing the named file. */
	private void tap(MediaSelectorActivity activity, String name) {
		GridView grid = activity.findViewById(R.id.gridview);
		// Child i is matched with adapter item i, which holds while the grid shows from its first
		// item, so the file must be on screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((MediaObject) grid.getItemAtPosition(i)).getName().equals(name)) {
				View item = grid.getChildAt(i);
				// A down and an up at the same point, 10 ms apart, read as a tap to the item's
				// touch handling.
				item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
				item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
				return;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private JSONObject lastStatus(String code) throws Exception {
		// Keeps the level of the last event with the given code, so repeated codes give the newest
		// status.
		String level = null;
		for (String[] event : air.getStatusEvents()) {
			if (event[0].equals(code)) {
				level = event[1];
			}
		}
		return new JSONObject(level);
	}

	private String names(MediaSelectorActivity activity) {
		GridView grid = activity.findViewById(R.id.gridview);
		StringBuilder names = new StringBuilder();
		// Reads the adapter, not the child views, so items off screen count too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((MediaObject) grid.getAdapter().getItem(i)).getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void listsTheStoreNewestFirstAndTheOptionsSortAndFilterIt() throws Exception {
		fillStore();
		MediaSelectorActivity activity = open();
		assertEquals("c_image.jpg b_video.mp4 a_audio.mp3", names(activity));
		assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

		// A PopupMenu supplies a real Menu for the activity to inflate its options into without an
		// action bar.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.gridview)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.option_sort_by_name));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a_audio.mp3 b_video.mp4 c_image.jpg", names(activity));

		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.option_show_audio));
		shadowOf(Looper.getMainLooper()).idle();
		// Picking show-audio hides the audio file, so the option turns audio off, and the name
		// sort stays in force.
		assertEquals("b_video.mp4 c_image.jpg", names(activity));

		// A refresh reads the store again; the grid's list changes only when the grid is told.
		Device.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d_image.jpg", "image/jpeg", 4000, 10);
		activity.onOptionsItemSelected(menu.findItem(R.id.option_refresh));
		assertEquals("b_video.mp4 c_image.jpg", names(activity));
		shadowOf(Looper.getMainLooper()).idle();
		// The new image passes the filter and sorts last by name.
		assertEquals("b_video.mp4 c_image.jpg d_image.jpg", names(activity));
	}

	@Test
	public void singleModeSendsThePickedPathAndHandsAVideoToTheTrimmer() throws Exception {
		fillStore();
		MediaSelectorActivity activity = openFromAir("{}");
		// In single mode the done button is hidden, and a tap alone makes the pick.
		assertEquals(View.GONE, activity.findViewById(R.id.button_done).getVisibility());
		tap(activity, "c_image.jpg");
		// JSON escapes slashes in the path as \/, so they are turned back before comparing.
		assertEquals("[\"" + image + "\"]", lastStatus("upload").getJSONArray("paths").toString().replace("\\/", "/"));
		assertTrue(activity.isFinishing());

		activity = openFromAir("{}");
		tap(activity, "b_video.mp4");
		Intent trim = shadowOf(activity).getNextStartedActivity();
		// The trim action ends with the type, main, of the runtime context that opened the
		// selector.
		assertEquals("com.dalmetro.android.trimmer.TRIM_VIDEO.main", trim.getAction());
		assertEquals(video, trim.getData().getPath());
		assertEquals("video/mp4", trim.getStringExtra("com.dalmetro.android.trimmer.type"));
		// The selector stays open while the video goes to the trimmer, unlike after an image pick.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void multipleModeTogglesAndDoneSendsTheSelectedPaths() throws Exception {
		fillStore();
		MediaSelectorActivity activity = openFromAir("{\"select\": \"multiple\"}");
		tap(activity, "c_image.jpg");
		tap(activity, "a_audio.mp3");
		tap(activity, "b_video.mp4");
		tap(activity, "b_video.mp4");
		// The second tap on the video deselects it, leaving the image and the audio.
		assertTrue(((TextView) activity.findViewById(R.id.upload_selection_status)).getText().toString().startsWith("2 item(s) selected"));
		activity.findViewById(R.id.button_done).performClick();
		JSONArray paths = lastStatus("upload").getJSONArray("paths");
		// Compared as sets because this test does not fix the order of the paths. The length check
		// catches a duplicate that a set would hide.
		assertEquals(new HashSet<>(Arrays.asList(image, audio)), new HashSet<>(Arrays.asList(paths.getString(0), paths.getString(1))));
		assertEquals(2, paths.length());
	}

	@Test
	public void albumArtFoundAfterAnAlbumsFetchEndedReachesTheNextViewOfThatAlbum() throws Exception {
		// Two tracks share the album key album. The first is drawn before the album has art, and
		// the second after art is added.
		MediaSelectorActivity activity = open();
		final List<Object> shown = new ArrayList<Object>();
		// Collects whatever putThumbnail sends back, so each message means a thumbnail was
		// delivered.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				shown.add(msg.obj);
			}
		};
		String first = Device.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "first.mp3", "audio/mpeg", 1, 10);
		UIUtils.putThumbnail(activity, new AudioObject("1", first, "first.mp3", new Date(), "First", "", "Album", "album", "audio/mpeg", 1000, 10), new ImageView(activity), 96, handler);
		shadowOf(Looper.getMainLooper()).idle();
		// The album has no art yet, so no message comes back for the first track.
		assertTrue(shown.isEmpty());

		String art = new File(activity.getCacheDir(), "art.png").getPath();
		FileOutputStream out = new FileOutputStream(art);
		// An 8 by 8 PNG is written so the album art path points at an image that decodes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues album = new ContentValues();
		album.put("album_key", "album");
		album.put("album_art", art);
		// The album row links the key album to the art file's path.
		activity.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
		String second = Device.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "second.mp3", "audio/mpeg", 1, 10);
		UIUtils.putThumbnail(activity, new AudioObject("2", second, "second.mp3", new Date(), "Second", "", "Album", "album", "audio/mpeg", 1000, 10), new ImageView(activity), 96, handler);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the art exists, the second track of the same album gets exactly one message, so the
		// earlier empty lookup was not kept for that album.
		assertEquals(1, shown.size());
	}

	@Test
	public void anEmptyStoreShowsTheEmptyTextAndClosingSendsCompleted() throws Exception {
		MediaSelectorActivity activity = openFromAir("{}");
		// With nothing in the store, the empty view is shown with its text.
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
		assertEquals("No media found", ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
		// Driving the selector to destroy without a pick records a completed event with an empty
		// JSON level.
		controller.pause().stop().destroy();
		assertEquals("{}", lastStatus("completed").toString());
	}
}
