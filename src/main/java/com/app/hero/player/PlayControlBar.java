/*
 * Draws the bottom playback bar on a Canvas and turns touches on it into PlayControlListener
 * calls. The constructor loads the background, divider, back, play, pause and volume bitmaps, and
 * places the bar at the bottom of the screen. setPlayState then builds three or four
 * BitmapButtons, spaced evenly across the screen width with dividers between them. Until
 * setPlayState runs, buttons is null, so draw shows only the background and dispatchTouch consumes
 * nothing. setPlaying swaps the second button between pause and play images, and release recycles
 * every bitmap loaded so far and drops the buttons.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.file.AppHelper;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.model.BitmapButton;
import com.app.hero.ui.lenovo.R;

public final class PlayControlBar {

	private int barHeight = 0;
	/**
	 * Three or four once setPlayState runs; every loop over buttons is bounded by this value, not
	 * by the array length.
	 */
	private int buttonCount = 4;
	private int offsetY = 0;
	/**
	 * Y of the bar's top edge, defaulting to the screen height minus the background height;
	 * buttons take their y from it when setPlayState builds them.
	 */
	private int top = 0;
	private int backgroundWidth = 0;
	private int buttonWidth = 0;// 播放按钮的默认宽度
	private int buttonHeight = 0;// 播放按钮的默认高度
	/**
	 * Play state: 1 and 3 give a stop button, 2 gives a record button, and any other value gives
	 * only three buttons.
	 */
	private int playState = 0;
	private int separatorWidth = 0;
	private Bitmap backgroundBitmap = null;
	private Bitmap separatorBitmap = null;
	private Bitmap[] backButtonBitmaps = null;
	private Bitmap[] playButtonBitmaps = null;
	private Bitmap[] pauseButtonBitmaps = null;
	private Bitmap[] volumeButtonBitmaps = null;
	private Bitmap[] stopButtonBitmaps = null;
	private Bitmap[] recordButtonBitmaps = null;
	private BitmapButton[] buttons = null;
	private PlayControlListener listener = null;
	private Paint paint = null;
	/**
	 * Horizontal space on each side of every button, computed in setPlayState.
	 */
	private int gap = 0;

	/**
	 * Every button size is taken from the back button's normal bitmap, so the other button images
	 * are laid out as if they had that size.
	 */
	public PlayControlBar() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.backgroundBitmap = AppHelper
				.loadScaledBitmap(R.drawable.song_bottom_bg);
		this.backgroundWidth = this.backgroundBitmap.getWidth();
		this.barHeight = this.backgroundBitmap.getHeight();
		this.top = ScreenAdapter.screenHeight - this.barHeight;
		this.separatorBitmap = AppHelper.loadScaledBitmap(R.drawable.line_btn);
		this.separatorWidth = this.separatorBitmap.getWidth();
		this.backButtonBitmaps = new Bitmap[2];
		this.backButtonBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.play_back_btn);
		this.backButtonBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.play_back_btn_focuse);
		this.playButtonBitmaps = new Bitmap[2];
		this.playButtonBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.play_play_btn);
		this.playButtonBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.play_play_btn_focuse);
		this.pauseButtonBitmaps = new Bitmap[2];
		this.pauseButtonBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.play_pause_btn);
		this.pauseButtonBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.play_pause_btn_focuse);
		this.volumeButtonBitmaps = new Bitmap[2];
		this.volumeButtonBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.play_volum_btn);
		this.volumeButtonBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.play_volum_btn_focuse);
		this.buttonWidth = this.backButtonBitmaps[0]
				.getWidth();
		this.buttonHeight = this.backButtonBitmaps[0]
				.getHeight();
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Null arrays are skipped, because the stop and record arrays stay null until setPlayState
	 * loads them.
	 */
	private static void recycleBitmaps(Bitmap[] bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (int i = 0; i < bitmaps.length; i++) {
			recycleBitmap(bitmaps[i]);
		}
	}

	public int getBarHeight() {
		return this.barHeight;
	}

	/**
	 * Buttons keep the y they were built with, so setPlayState has to run again after this for
	 * them to move with the bar.
	 */
	public void setTop(int top) {
		this.offsetY = 0;
		this.top = top;
	}

	/**
	 * The background is centred horizontally, which gives a negative x if it is wider than the
	 * screen.
	 */
	public void draw(Canvas canvas) {
		canvas.drawBitmap(this.backgroundBitmap, (ScreenAdapter.screenWidth - this.backgroundWidth) / 2, this.top, this.paint);
		if (this.buttons != null) {
			for (int i = 0; i < this.buttonCount; i++) {
				this.buttons[i].draw(canvas, this.paint);
				if (i < this.buttonCount - 1) {
					// Divider i sits one gap after button i ends. With gap 29, 60-px buttons and
					// 2-px dividers, divider 0 is at 29+89=118 and divider 1 is at 29+178+31=238.
					// Dividers are centred vertically by the button height, not by their own
					// height.
					canvas.drawBitmap(this.separatorBitmap, this.gap + (i + 1)
							* (this.buttonWidth + this.gap) + (this.gap + separatorWidth)
							* i, this.top + (this.barHeight - this.buttonHeight)
							/ 2, this.paint);
				}
			}
		}
	}

	public void setListener(PlayControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs the buttons built by setPlayState; slot 1 shows pause images while playing and play
	 * images otherwise.
	 */
	public void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			this.buttons[1].setImages(this.pauseButtonBitmaps[0],
					this.pauseButtonBitmaps[1]);
		} else {
			this.buttons[1].setImages(this.playButtonBitmaps[0],
					this.playButtonBitmaps[1]);
		}
	}

	/**
	 * Only the first button that accepts the event gets it. A listener must be set before a
	 * touch-up lands on a button.
	 */
	public boolean dispatchTouch(MotionEvent event) {
		boolean consumed = false;
		if (this.buttons != null) {
			// Actions other than down and up, such as move or cancel, are not consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < this.buttonCount; i++) {
					if (this.buttons[i].onTouchDown(event)) {
						consumed = true;
						break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				for (int i = 0; i < this.buttonCount; i++) {
					if (this.buttons[i].onTouchUp(event)) {
						// The slot index picks the callback: 0 back, 1 play, 2 volume, 3 stop or
						// record.
						switch (i) {
						case 0:
							this.listener.onBackClick();
							break;
						case 1:
							this.listener.onPlayClick();
							break;
						case 2:
							this.listener.onVolumeClick();
							break;
						case 3:
							// Slot 3 calls onStopClick in play state 2 and onRecordClick in every
							// other state, whatever images it shows.
							if (playState == 2) {
								this.listener.onStopClick();
							} else {
								this.listener.onRecordClick();
							}
							break;
						}
						consumed = true;
						break;
					}
				}
				break;
			}
		}
		return consumed;
	}

	/**
	 * Afterwards buttons is null, so draw shows no buttons and dispatchTouch returns false.
	 */
	public void release() {
		recycleBitmap(this.backgroundBitmap);
		recycleBitmap(this.separatorBitmap);
		recycleBitmaps(this.backButtonBitmaps);
		recycleBitmaps(this.playButtonBitmaps);
		recycleBitmaps(this.pauseButtonBitmaps);
		recycleBitmaps(this.volumeButtonBitmaps);
		recycleBitmaps(this.stopButtonBitmaps);
		recycleBitmaps(this.recordButtonBitmaps);
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i] = null;
			}
			this.buttons = null;
		}
	}

	/**
	 * Each call loads a new stop or record bitmap pair and rebuilds every button from the current
	 * top.
	 */
	public void setPlayState(int playState) {
		this.playState = playState;
		if (this.playState == 3
				|| this.playState == 1
				|| this.playState == 2) {
			this.buttonCount = 4;
			if (this.playState == 3
					|| this.playState == 1) {
				this.stopButtonBitmaps = new Bitmap[2];
				this.stopButtonBitmaps[0] = AppHelper
						.loadScaledBitmap(R.drawable.play_stop_btn);
				this.stopButtonBitmaps[1] = AppHelper
						.loadScaledBitmap(R.drawable.play_stop_btn_focuse);
			} else {
				this.recordButtonBitmaps = new Bitmap[2];
				this.recordButtonBitmaps[0] = AppHelper
						.loadScaledBitmap(R.drawable.record_play_btn);
				this.recordButtonBitmaps[1] = AppHelper
						.loadScaledBitmap(R.drawable.record_play_btn_focuse);
			}
		} else {
			this.buttonCount = 3;
		}
		this.buttons = new BitmapButton[this.buttonCount];
		// 按钮和分隔线之外的宽度平均分给每个按钮两侧
		this.gap = (ScreenAdapter.screenWidth - this.buttonCount
				* this.buttonWidth - (this.buttonCount - 1)
				* this.separatorWidth)
				/ ((this.buttonCount - 1) * 2 + 2);
		// Button i is placed at gap*(2i+1) + i*(buttonWidth+separatorWidth). With a 480-px screen,
		// four 60-px buttons and 2-px dividers, gap = (480-240-6)/8 = 29. The buttons then start
		// at 29, 149, 269 and 389, and the last one ends 31 px from the right edge.
		this.buttons[0] = new BitmapButton(this.gap, this.top
				+ (this.barHeight - this.buttonHeight)
				/ 2,
				this.backButtonBitmaps[0],
				this.backButtonBitmaps[1], true);
		this.buttons[1] = new BitmapButton(this.gap
				* 3
				+ (this.buttonWidth + this.separatorWidth), this.top
				+ (this.barHeight - this.buttonHeight)
				/ 2,
				this.pauseButtonBitmaps[0],
				this.pauseButtonBitmaps[1], true);
		this.buttons[2] = new BitmapButton(this.gap
				* 5
				+ (this.buttonWidth + this.separatorWidth)
				* 2, this.top
				+ (this.barHeight - this.buttonHeight)
				/ 2,
				this.volumeButtonBitmaps[0],
				this.volumeButtonBitmaps[1], true);
		// States other than 1, 2 and 3 leave the array at three slots, so no fourth button exists.
		if (this.playState == 3
				|| this.playState == 1) {
			this.buttons[3] = new BitmapButton(this.gap
					* 7
					+ (this.buttonWidth + this.separatorWidth)
					* 3, this.top
					+ (this.barHeight - this.buttonHeight)
					/ 2,
					this.stopButtonBitmaps[0],
					this.stopButtonBitmaps[1], true);
		} else if (this.playState == 2) {
			this.buttons[3] = new BitmapButton(this.gap
					* 7
					+ (this.buttonWidth + this.separatorWidth)
					* 3, this.top
					+ (this.barHeight - this.buttonHeight)
					/ 2,
					this.recordButtonBitmaps[0],
					this.recordButtonBitmaps[1],
					true);
		}
	}
}
