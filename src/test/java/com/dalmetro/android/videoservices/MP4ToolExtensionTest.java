package com.dalmetro.android.videoservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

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
		assertEquals("40, 1040, 2040, 3040, 4040, 5040, 6040, 7040, 8040, 9040", Device.call(air, "getKeyFrames", clip).getAsString());
	}

	@Test
	public void trimMP4ReturnsItsThreadThenReportsTheShorterFile() throws Exception {
		String out = new File(temp.getRoot(), "cut.mp4").getPath();
		String thread = Device.call(air, "trimMP4", clip, 2.5, 6.5, out).getAsString();
		for (int i = 0; i < 300 && air.getStatusEvents().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("trimmed " + thread, String.join(" ", air.getStatusEvents().get(0)));
		FileInputStream in = new FileInputStream(out);
		MovieHeaderBox header = new IsoFile(in.getChannel()).getMovieBox().getMovieHeaderBox();
		in.close();
		assertEquals(4.0, header.getDuration() / (double) header.getTimescale(), 0.1);
	}

	@Test
	public void getFrameAtCopiesTheFrameIntoBitmapDataOrGivesNull() throws Exception {
		Bitmap frame = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		ShadowMediaMetadataRetriever.addFrame(clip, 2000000L, frame);
		FREBitmapData data = (FREBitmapData) Device.call(air, "getFrameAt", clip, "2000000");
		assertEquals(4, data.getWidth());
		assertEquals(3, data.getHeight());
		assertEquals(48, data.getBits().capacity());
		assertNotEquals(15, data.getBits().get(0));

		assertNull(Device.call(air, "getFrameAt", clip, "3000000"));
		assertNull(Device.call(air, "getFrameAt", temp.getRoot() + "/none.mp4", "2000000"));
	}
}
