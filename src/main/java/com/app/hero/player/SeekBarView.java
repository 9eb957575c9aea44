/*
 * Draws a horizontal bar from bitmaps, in the TRACK or VOLUM style chosen at construction, and
 * turns touches on it into a value from 0 to max. progressRect holds the filled width in bitmap
 * pixels and thumbRect the same span in screen pixels. layout creates both, so it must run before
 * draw, onTouchEvent or setValue. onTouchEvent reports values to the ProgressListener, while
 * setValue moves the bar without notifying it.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.file.AppHelper;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.ui.lenovo.R;

public final class SeekBarView {
	private int trackX = 0;
	private int startOffset = 0;
	private int top = 0;
	private int type = TRACK;
	private int value = 0;
	private int max = 0;
	private int trackWidth = 0;
	private int trackHeight = 0;
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	private int bgHeight = 0;
	private int bgWidth = 0;
	private Bitmap trackBitmap = null;
	private Bitmap progressBitmap = null;
	private Bitmap thumbBitmap = null;
	private Bitmap bgBitmap = null;
	private boolean enabled = true;
	private Paint paint = null;
	private Rect progressRect = null;
	private Rect thumbRect = null;
	private ProgressListener listener = null;
	private int dragStart = 0;

	static final int TRACK = 1;
	static final int VOLUM = 2;

	/**
	 * Both types share the thumb bitmap and paint; only VOLUM loads a background and places its
	 * track 5 scaled pixels left of centre.
	 */
	public SeekBarView(int type) {
		this.type = type;
		switch (this.type) {
		case TRACK:
			if (trackBitmap == null) {
				trackBitmap = AppHelper.loadScaledBitmap(R.drawable.thumb_bt);
				this.trackWidth = trackBitmap.getWidth();
				this.trackHeight = trackBitmap.getHeight();
				// The track is centred; every x in this class is measured from its left edge.
				this.trackX = (ScreenAdapter.screenWidth - this.trackWidth) / 2;
			}
			if (progressBitmap == null) {
				progressBitmap = AppHelper.loadScaledBitmap(R.drawable.thumb_bt_pressed);
			}

			break;
		case VOLUM:
			if (trackBitmap == null) {
				trackBitmap = AppHelper.loadScaledBitmap(R.drawable.volum_progress1);
				this.trackWidth = trackBitmap.getWidth();
				this.trackHeight = trackBitmap.getHeight();
				this.trackX = (ScreenAdapter.screenWidth - this.trackWidth) / 2 - ScreenAdapter.scaleInt(5);
			}
			if (progressBitmap == null) {
				progressBitmap = AppHelper.loadScaledBitmap(R.drawable.volum_progress2);
			}
			bgBitmap = AppHelper.loadScaledBitmap(R.drawable.volum_bg);
			bgHeight = bgBitmap.getHeight();
			bgWidth = bgBitmap.getWidth();
			break;
		}
		if (thumbBitmap == null) {
			thumbBitmap = AppHelper.loadScaledBitmap(R.drawable.volum_thumb);
			this.thumbHeight = thumbBitmap.getHeight();
			this.thumbWidth = thumbBitmap.getWidth();
		}
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
	}

	private static void recycleBitmap(Bitmap image) {
		if (image != null && !image.isRecycled()) {
			image.recycle();
		}
	}

	/**
	 * Accepts x across the track and y within a band as tall as the thumb, centred on the track.
	 * Example: top 100, trackHeight 20 and thumbHeight 40 accept y from 90 to 130.
	 */
	private boolean isInside(final int x, final int y) {
		return x >= this.trackX && x <= this.trackX + this.trackWidth && y >= this.top - (thumbHeight - trackHeight) / 2
				&& y <= this.top - (thumbHeight - trackHeight) / 2 + thumbHeight;
	}

	/**
	 * Clamps x to 0..trackWidth; progressRect.right is a width inside the bitmap, and
	 * thumbRect.right is the matching screen x.
	 */
	private void setProgressX(int x) {
		if (x < 0) {
			x = 0;
		} else if (x > this.trackWidth) {
			x = this.trackWidth;
		}
		this.progressRect.right = x;
		this.thumbRect.right = this.trackX + this.progressRect.right;
	}

	public final void layout(final int top) {
		this.startOffset = 0;
		this.top = top;
		this.progressRect = new Rect(0, 0, 0, trackHeight);
		this.thumbRect = new Rect(this.trackX, top, this.trackX, trackHeight + top);
	}

	public final void draw(final Canvas canvas) {
		if (type == VOLUM) {
			canvas.drawBitmap(this.bgBitmap, (ScreenAdapter.screenWidth - bgWidth) / 2, this.top - (bgHeight - trackHeight) / 2, this.paint);
		}
		canvas.drawBitmap(this.trackBitmap, this.trackX, this.top, this.paint);
		// The cropped source and thumbRect have the same size, so the filled part of the progress
		// bitmap is drawn unscaled over the track up to the thumb.
		canvas.drawBitmap(this.progressBitmap, this.progressRect, this.thumbRect, this.paint);
		canvas.drawBitmap(this.thumbBitmap, this.thumbRect.right - thumbWidth / 2, this.top - (thumbHeight - trackHeight) / 2, this.paint);
	}

	public final void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public final void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	private boolean dragging = false;

	/**
	 * VOLUM reports every in-band move through onProgress; TRACK reports once through onComplete
	 * when the finger lifts. ACTION_UP returns false even after a drag.
	 */
	public final boolean onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		boolean isHandled = false;
		this.dragStart = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Example: fill width 150 on a 300-pixel track with max 100 gives value 50.
				value = (int) (1.0F * this.progressRect.right / this.trackWidth * this.max);
				if (type == VOLUM) {
					listener.onProgress(value);
				} else {
					listener.onComplete(value);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isInside(x, y)) {
				dragStart = x;
				setProgressX(dragStart - trackX);
				dragging = true;
				isHandled = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move outside the band is ignored but does not end the drag, so lifting later
			// reports the last in-band position.
			if (isInside(x, y)) {
				dragStart = x;
				setProgressX(dragStart - trackX);
				if (type == VOLUM) {
					value = (int) (1.0F * this.progressRect.right / this.trackWidth * this.max);
					listener.onProgress(value);
				}
				isHandled = true;
			}
			break;
		}
		return isHandled;
	}

	/**
	 * Bitmaps are recycled and the rects nulled, so draw, touch and setValue must not run after
	 * this.
	 */
	public final void release() {
		recycleBitmap(trackBitmap);
		recycleBitmap(progressBitmap);
		recycleBitmap(thumbBitmap);
		recycleBitmap(bgBitmap);
		progressRect = null;
		thumbRect = null;
	}

	public final void setValue(int value) {
		// Ignored while dragging, so outside updates do not move the bar under the finger.
		if (!dragging) {
			this.value = value;
			// Example: value 30, max 120 and track width 240 give x 60. With max 0, value 0 gives
			// NaN, which casts to 0; other values give an infinity that the cast and clamp turn
			// into 0 or the full width.
			int x = (int) (1.0 * value / this.max * this.trackWidth);
			if (x < 0) {
				x = 0;
			} else if (x > this.trackWidth) {
				x = this.trackWidth;
			}
			this.progressRect.right = x;
			this.thumbRect.right = this.trackX + this.progressRect.right;
		}
	}

	public void setMax(final int max) {
		this.max = max;
	}
}
