/*
 * Calls MP4ToolExtension's functions through Device on a copy of the raw test clip and checks what
 * they return or report. getKeyFrames returns the key frame times as one string. Each trimMP4
 * returns its thread id at once, and the outcome arrives later as a status event whose level
 * begins with that id. getFrameAt copies a frame registered with the metadata retriever into
 * bitmap data, or returns null.
 */
package com.dalmetro.android.videoservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.dalmetro.android.R;

import device.Device;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MP4ToolExtensionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private FREContext air;
	private String clip;

	@Before
	public void setUp() throws Exception {
		air = Device.air(new MP4ToolExtension(), "main");
		clip = new File(temp.getRoot(), "clip.mp4").getPath();
		Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.test), new File(clip).toPath());
	}

	@Test
	public void getKeyFramesListsTheClipsKeyFrameTimes() throws Exception {
		// Ten key frames, one every 1000 ms from 0 to 9000.
		assertEquals("0, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000", Device.call(air, "getKeyFrames", clip).getAsString());
	}

	/** The event whose level begins with the thread's id, as "code level". */
	private String event(String thread) {
		for (String[] event : air.getStatusEvents()) {
			// A level is either the bare thread id or the id followed by "|" and more text, as the
			// error event shows; the result reads "code level".
			if (event[1].equals(thread) || event[1].startsWith(thread + "|")) {
				return String.join(" ", event);
			}
		}
		return null;
	}

	private static double seconds(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		MovieHeaderBox header = new IsoFile(in.getChannel()).getMovieBox().getMovieHeaderBox();
		in.close();
		// Seconds are the movie header's duration divided by its timescale.
		return header.getDuration() / (double) header.getTimescale();
	}

	@Test
	public void trimMP4sStartedTogetherReturnTheirThreadsThenReportEachCutOrItsError() throws Exception {
		String cut = new File(temp.getRoot(), "cut.mp4").getPath();
		String head = new File(temp.getRoot(), "head.mp4").getPath();
		String thread = Device.call(air, "trimMP4", clip, 2.5, 6.5, cut).getAsString();
		String headThread = Device.call(air, "trimMP4", clip, 0, 4.5, head).getAsString();
		String failed = Device.call(air, "trimMP4", temp.getRoot() + "/none.mp4", 0, 1, temp.getRoot() + "/none_cut.mp4").getAsString();
		// Polls up to 300 times 100 ms, 30 s, until all three calls have reported.
		for (int i = 0; i < 300 && air.getStatusEvents().size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals("trimmed " + thread, event(thread));
		// Cutting 2.5 s to 6.5 s gives a clip within 0.1 s of 4.0 s.
		assertEquals(4.0, seconds(cut), 0.1);
		// A cut from a key frame keeps that key frame.
		assertEquals("trimmed " + headThread, event(headThread));
		// Asking for 0 to 4.5 s gives a clip within 0.1 s of 5.0 s.
		assertEquals(5.0, seconds(head), 0.1);
		// A missing source reports trimmed_error with the thread id, then "|" and the error's
		// text.
		assertTrue(event(failed), event(failed).startsWith("trimmed_error " + failed + "|"));
	}

	@Test
	public void getFrameAtCopiesTheFrameIntoBitmapDataOrGivesNull() throws Exception {
		Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		// The time is given in microseconds, 2,000,000 for 2000 ms, and passed to getFrameAt as a
		// string.
		ShadowMediaMetadataRetriever.addFrame(clip, 2000000L, frame);
		FREBitmapData data = (FREBitmapData) Device.call(air, "getFrameAt", clip, "2000000");
		assertEquals(4, data.getWidth());
		assertEquals(3, data.getHeight());
		// 4 by 3 pixels at 4 bytes each make 48 bytes.
		assertEquals(48, data.getBits().capacity());
		// AIR reads each pixel as blue, green, red, alpha.
		assertArrayEquals(new byte[] {0, 0, -1, -1}, Arrays.copyOfRange(data.getBits().array(), 44, 48));

		// With no frame registered at 3,000,000 µs, and for a missing file, the call returns null
		// instead of bitmap data.
		assertNull(Device.call(air, "getFrameAt", clip, "3000000"));
		assertNull(Device.call(air, "getFrameAt", temp.getRoot() + "/none.mp4", "2000000"));
	}
}
