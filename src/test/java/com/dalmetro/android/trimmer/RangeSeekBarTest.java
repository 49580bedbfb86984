/*
 * Checks which values RangeSeekBar reports when its knobs are dragged across a bar laid out 420 px
 * wide with six legal values. setUp builds the bar over 0 to 1000 and registers a listener that
 * records each reported range. It then sets the legal values and the minimum space, and measures
 * and lays the bar out so touches map onto the track. Each test sends down, move and up events
 * through drag and compares the recorded list.
 */
package com.dalmetro.android.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.dalmetro.android.util.ResourceFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

	private RangeSeekBar<Integer> bar;
	/**
	 * One entry per listener call, in order, as "min-max", with " pressed" added when the bar
	 * reported itself pressed at that moment.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ResourceFetcher rf = new ResourceFetcher(activity.getResources(), activity.getPackageName(), activity);
		bar = new RangeSeekBar<Integer>(0, 1000, new VideoView(activity), rf, activity);
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> b, Integer minValue, Integer maxValue) {
				heard.add(minValue + "-" + maxValue + (b.isPressed() ? " pressed" : ""));
			}
		});
		// Fractions of the 0..1000 range, so the knobs can only rest on 0, 200, 400, 600, 800 or
		// 1000.
		bar.setLegalValues(Arrays.asList(0.0, 0.2, 0.4, 0.6, 0.8, 1.0));
		// The tests below show the knobs kept two legal steps, 400 units, apart.
		bar.setMinLegalValueSpace(2);
		// 20 px knobs: the track runs from x = 10 to x = 410.
		bar.measure(View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 420, 48);
	}

	/**
	 * from and to are fractions of the track, mapped as x = 10 + f * 400, so 0.95 gives x = 390,
	 * and y = 24 is the middle of the 48 px height.
	 */
	private void drag(float from, float to) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 + from * 400, 24, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10 + to * 400, 24, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10 + to * 400, 24, 0));
	}

	@Test
	public void theNearerKnobSnapsToTheNearestLegalValueAndIsHeardOnRelease() {
		// x = 390 is nearer the max knob at 1000 (x = 410); 0.67 means 670, which snaps to 600,
		// and only the release is heard.
		drag(0.95f, 0.67f);
		assertEquals("[0-600]", heard.toString());
		assertFalse(bar.isPressed());

		bar.setNotifyWhileDragging(true);
		// The down at x = 30 picks the min knob and is heard while pressed; the move to 250 snaps
		// to 200, and the release is heard unpressed.
		drag(0.05f, 0.25f);
		assertEquals("[0-600, 0-600 pressed, 200-600 pressed, 200-600]", heard.toString());
	}

	@Test
	public void theKnobsStayTheMinimumLegalValueSpaceApart() {
		// The min knob stops at 600, two steps below the max at 1000; the max knob dragged to 0
		// cannot pass 600 + 400, so it stays at 1000.
		drag(0f, 0.95f);
		drag(1f, 0f);
		assertEquals("[600-1000, 600-1000]", heard.toString());

		drag(0.6f, 0f);
		// With min at 0, the max knob dragged to 300 ends at 400, the lowest value two steps above
		// the min.
		drag(1f, 0.3f);
		assertEquals("[600-1000, 600-1000, 0-1000, 0-400]", heard.toString());
	}
}
