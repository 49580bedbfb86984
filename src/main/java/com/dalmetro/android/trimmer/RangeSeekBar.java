/*
 * A custom view that picks a sub-range of a numeric span with two draggable knobs. It draws a grey
 * track, a blue segment between the knobs, a white line at the video's current position, and a
 * knob image at each end of the selection. Both knob positions are held as fractions from 0 to 1.
 * Touch events turn screen x into a fraction, moveThumb clamps or snaps it, and notifyListener
 * turns the fractions back into values of T between the absolute bounds. setLegalValues needs a
 * non-empty list, because it reads entries straight away to snap both knobs.
 */
package com.dalmetro.android.trimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.dalmetro.android.util.ResourceFetcher;

import java.util.List;

/**
 * A bar with two knobs that select a range between an absolute minimum and maximum. Values are
 * kept normalised to 0..1. Once legal values are set, each knob snaps to one of them and the knobs
 * stay at least the minimum legal value space apart. The bar also marks the video's playback
 * position.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Tells which knob the current gesture drags. NONE means no drag is in progress, so move
	 * events are ignored.
	 */
	private static final int NONE = 0;
	private static final int MIN = 1;
	private static final int MAX = 2;

	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	private final VideoView mVideoView;
	private final Drawable leftUp, leftDown, rightUp, rightDown;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Knob positions as fractions of the span. moveThumb keeps the min knob at or before the max
	 * knob.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * Null until setLegalValues is called. While it is null, the knobs move freely within 0..1.
	 */
	private List<Double> legalValues = null;
	/**
	 * The number of legal-value indices that must separate the knobs. It is applied only in
	 * moveThumb, so setting it does not move knobs that are already placed.
	 */
	private int minLegalValueSpace = 0;
	private int pressedThumb = NONE;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, VideoView videoView, ResourceFetcher rf, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		mVideoView = videoView;
		// Knob images are looked up by name through the fetcher. The left-up image's width also
		// sets the track padding.
		leftUp = context.getResources().getDrawable(rf.getIdentifier("t2_left_up", "drawable"), null);
		leftDown = context.getResources().getDrawable(rf.getIdentifier("t2_left_down", "drawable"), null);
		rightUp = context.getResources().getDrawable(rf.getIdentifier("t2_right_up", "drawable"), null);
		rightDown = context.getResources().getDrawable(rf.getIdentifier("t2_right_down", "drawable"), null);
	}

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * Sets the sorted positions, normalised to 0..1, that the knobs snap to, and snaps them.
	 */
	public void setLegalValues(List<Double> legalValues) {
		this.legalValues = legalValues;
		// Each knob jumps to its closest entry. Both may land on the same entry, because the
		// spacing rule is not applied here.
		normalizedMinValue = legalValues.get(nearestLegalIndex(normalizedMinValue));
		normalizedMaxValue = legalValues.get(nearestLegalIndex(normalizedMaxValue));
		invalidate();
	}

	public void setMinLegalValueSpace(int space) {
		this.minLegalValueSpace = space;
	}

	/**
	 * A linear scan that returns the index of the entry closest to the fraction. Ties keep the
	 * earlier index because the comparison is strict. Example: with entries 0, 0.5 and 1, the
	 * fraction 0.25 gives index 0.
	 */
	private int nearestLegalIndex(double normalized) {
		int nearest = 0;
		for (int i = 1; i < legalValues.size(); i++) {
			if (Math.abs(legalValues.get(i) - normalized) < Math.abs(legalValues.get(nearest) - normalized)) {
				nearest = i;
			}
		}
		return nearest;
	}

	/**
	 * Moves the pressed knob to the position, snapped to a legal value when there are any, and
	 * never past the other knob.
	 */
	private void moveThumb(int thumb, double normalized) {
		if (legalValues == null) {
			if (thumb == MIN) {
				normalizedMinValue = Math.min(normalized, normalizedMaxValue);
			} else {
				normalizedMaxValue = Math.max(normalized, normalizedMinValue);
			}
		} else if (thumb == MIN) {
			// Example: entries 0, 0.25, 0.5, 0.75 and 1, space 1, and the max knob at 0.5 (index
			// 2). A drag to 0.6 gives nearest index 2, which is capped to 2 - 1 = 1, so the min
			// knob lands on 0.25.
			int index = Math.min(nearestLegalIndex(normalized), nearestLegalIndex(normalizedMaxValue) - minLegalValueSpace);
			// A negative cap, which happens when space exceeds the max knob's index, is raised to
			// the first entry.
			normalizedMinValue = legalValues.get(Math.max(index, 0));
		} else {
			int index = Math.max(nearestLegalIndex(normalized), nearestLegalIndex(normalizedMinValue) + minLegalValueSpace);
			// Likewise, the max knob is held at least space indices right of the min knob, but
			// never past the last entry.
			normalizedMaxValue = legalValues.get(Math.min(index, legalValues.size() - 1));
		}
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double min = absoluteMinValue.doubleValue();
		double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		}
		return (T) Double.valueOf(value);
	}

	/**
	 * The inverse of toValue. A value in the bounds' units becomes a fraction, which can fall
	 * outside 0..1.
	 */
	private double toNormalized(double value) {
		double min = absoluteMinValue.doubleValue();
		return (value - min) / (absoluteMaxValue.doubleValue() - min);
	}

	/**
	 * Half a knob width on each side keeps the knob images inside the view when a knob sits at
	 * either end.
	 */
	private float padding() {
		return leftUp.getIntrinsicWidth() / 2f;
	}

	private float toScreen(double normalized) {
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}

	/**
	 * Turns a touch x into a fraction clamped to 0..1. A view no wider than two paddings gives 0
	 * instead of dividing by zero or by a negative width.
	 */
	private double toNormalizedScreen(float x) {
		double width = getWidth() - 2 * padding();
		return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - padding()) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full offered width, or 200 px when the parent sets no limit. The height is the
		// knob image's own height, shrunk to fit any bound.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		int height = leftUp.getIntrinsicHeight();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = getHeight() * 0.35f;
		float bottom = getHeight() * 0.65f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(padding(), top, getWidth() - padding(), bottom, paint);
		paint.setColor(0xFF33B5E5);
		canvas.drawRect(toScreen(normalizedMinValue), top, toScreen(normalizedMaxValue), bottom, paint);
		// The playback position, which the activity redraws every 25 ms while playing.
		paint.setColor(Color.WHITE);
		// The video position from getCurrentPosition, in milliseconds, is compared straight
		// against the bounds, so the bounds must use the same unit. It is clamped so the marker
		// stays on the track.
		float position = toScreen(Math.min(1d, Math.max(0d, toNormalized(mVideoView.getCurrentPosition()))));
		canvas.drawRect(position - 1, 0, position + 1, getHeight(), paint);
		drawThumb(canvas, pressedThumb == MIN ? leftDown : leftUp, toScreen(normalizedMinValue));
		drawThumb(canvas, pressedThumb == MAX ? rightDown : rightUp, toScreen(normalizedMaxValue));
	}

	private void drawThumb(Canvas canvas, Drawable thumb, float x) {
		// Centres the knob image on x and stretches it to the full view height.
		int left = Math.round(x - thumb.getIntrinsicWidth() / 2f);
		thumb.setBounds(left, 0, left + thumb.getIntrinsicWidth(), getHeight());
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The knob nearer to the touch is dragged.
			float x = event.getX();
			// Ties go to the min knob, so when the knobs overlap a touch drags the min knob.
			pressedThumb = Math.abs(x - toScreen(normalizedMinValue)) <= Math.abs(x - toScreen(normalizedMaxValue)) ? MIN : MAX;
			setPressed(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture while a knob is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			drag(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != NONE) {
				drag(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedThumb != NONE) {
				// The lift point is applied once more, so the listener sees where the finger left.
				moveThumb(pressedThumb, toNormalizedScreen(event.getX()));
			}
			pressedThumb = NONE;
			setPressed(false);
			invalidate();
			// The listener is told on every lift, even when no knob was pressed. With
			// notifyWhileDragging off, this is the only notification.
			notifyListener();
			break;
		// A cancelled gesture leaves the knob where the last move put it and tells no listener.
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NONE;
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	private void drag(MotionEvent event) {
		moveThumb(pressedThumb, toNormalizedScreen(event.getX()));
		invalidate();
		if (notifyWhileDragging) {
			notifyListener();
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMinValue), toValue(normalizedMaxValue));
		}
	}
}
