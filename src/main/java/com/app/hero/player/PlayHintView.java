/*
 * Paints the overlay shown before singing: two tip images, a pulsing beat image, then a 3, 2, 1,
 * Go countdown. setTip picks the tip images and the target time, updateTime maps the current time
 * to a frame stored in tipFrame, and draw paints that frame. Nothing is drawn until
 * setVisible(true), and updateTime hides the view one second after the target. The constructor
 * loads the beat and countdown bitmaps, and release recycles them along with the tips.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.file.AppHelper;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.ui.lenovo.R;

public final class PlayHintView {
	/**
	 * Values of tipFrame, in order from the first tip to the Go frame.
	 */
	private final int STATE_TIP_ONE = 0;
	private final int STATE_TIP_TWO = 1;
	private final int STATE_BEAT = 2;
	private final int STATE_COUNT_3 = 3;
	private final int STATE_COUNT_2 = 4;
	private final int STATE_COUNT_1 = 5;
	private final int STATE_GO = 6;
	private int[][] anchorPoints = new int[][] { new int[2], new int[2] };
	private int[] tipPosition = new int[2];
	private int[] beatPosition = new int[2];
	private boolean visible = false;
	private boolean animating = true;
	private int tipX = 0;
	private int tipY = 0;
	private int beatWidth = 0;
	private int beatHeight = 0;
	private int countWidth = 0;
	private int countHeight = 0;
	private int goWidth = 0;
	private int goHeight = 0;
	private int tipType = 0;
	private long tipTime = 0;
	private int tipFrame = STATE_TIP_ONE;
	private Bitmap primaryTip = null;
	private Bitmap secondaryTip = null;
	private Bitmap[] beatFrames = null;
	private Bitmap[] countFrames = null;
	private Paint paint = null;
	private int beatIndex = 1;
	private long lastBeatTime = 0;

	private static void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	private static void recycleBitmaps(Bitmap[] bitmaps) {
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				recycleBitmap(bitmaps[i]);
			}
		}
	}

	public PlayHintView() {
		paint = new Paint();
		paint.setAntiAlias(true);
		beatFrames = new Bitmap[2];
		beatFrames[0] = AppHelper.loadScaledBitmap(R.drawable.pre3);
		beatFrames[1] = AppHelper.loadScaledBitmap(R.drawable.pre4);
		beatWidth = beatFrames[0].getWidth();
		beatHeight = beatFrames[0].getHeight();
		countFrames = new Bitmap[4];
		countFrames[0] = AppHelper.loadScaledBitmap(R.drawable.pre5);
		countFrames[1] = AppHelper.loadScaledBitmap(R.drawable.pre6);
		countFrames[2] = AppHelper.loadScaledBitmap(R.drawable.pre7);
		countFrames[3] = AppHelper.loadScaledBitmap(R.drawable.pre8);
		countWidth = countFrames[0].getWidth();
		countHeight = countFrames[0].getHeight();
		goWidth = countFrames[3].getWidth();
		goHeight = countFrames[3].getHeight();
	}

	/**
	 * s is the time left until tipTime. With tipTime above 10 s, the first 6 s show one tip and
	 * the next 5 s the other, type 1 swapping the order; after that, a tipTime above 13 s shows
	 * the beat frames, and the countdown ranges below override all of these. Example with tipTime
	 * 20000: t 3000 first tip, 8000 second, 12000 beat, 17500 count 3, 21000 hidden.
	 */
	public final void updateTime(int t) {
		if (visible) {
			long s = tipTime - t;
			if (tipTime > 10000) {
				if ((s >= tipTime - 6000) && (s <= tipTime)) {
					if (tipType == 1) {
						tipFrame = STATE_TIP_TWO;
					} else {
						tipFrame = STATE_TIP_ONE;
					}
				} else if ((s >= tipTime - 11000)
						&& (s < tipTime - 6000)) {
					if (tipType == 1)
						tipFrame = STATE_TIP_ONE;
					else
						tipFrame = STATE_TIP_TWO;
				} else if (tipTime > 13000) {
					tipFrame = STATE_BEAT;
				}
			}

			if (s <= -1e3) {
				visible = false;
				return;
			} else if (s <= 0L) {
				tipFrame = STATE_GO;
				return;
			} else if (s >= 0L && s <= 1000L) {
				tipFrame = STATE_COUNT_1;
				return;
			} else if (s > 1000L && s <= 2000L) {
				tipFrame = STATE_COUNT_2;
				return;
			} else if (s > 2000L && s <= 3000L) {
				tipFrame = STATE_COUNT_3;
				return;
			}
		}
	}

	/**
	 * Type 1 centres the second image on anchorPoints[1]; type 3 centres it horizontally on
	 * anchorPoints[0] with its top at that point's y. Positions are computed here, so
	 * setAnchorPoints must come first. Any other type hides the view, and no type makes it
	 * visible.
	 */
	public final void setTip(int type, long t) {
		tipFrame = STATE_TIP_ONE;
		tipType = type;
		tipTime = t;
		switch (tipType) {
		case 1: 
			primaryTip = AppHelper.loadScaledBitmap(R.drawable.normalplay_tip2);
			secondaryTip = AppHelper.loadScaledBitmap(R.drawable.normalplay_tip1);
			tipX = anchorPoints[1][0] - secondaryTip.getWidth() / 2;
			tipY = anchorPoints[1][1] - secondaryTip.getHeight() / 2;
			break;

		case 3: 
			primaryTip = AppHelper.loadScaledBitmap(R.drawable.pre1);
			secondaryTip = AppHelper.loadScaledBitmap(R.drawable.pre2);
			tipX = anchorPoints[0][0] - secondaryTip.getWidth() / 2;
			tipY = anchorPoints[0][1];
			break;

		default:
			visible = false;
			break;
		}
	}

	public final void draw(Canvas cContext) {
		if (visible) {
			long lTime;
			switch (tipFrame) {
			case STATE_TIP_ONE:
				// The first tip is drawn at tipPosition, which setTipPosition has already moved
				// up.
				cContext.drawBitmap(primaryTip, tipPosition[0], tipPosition[1], paint);
				break;

			case STATE_TIP_TWO:
				cContext.drawBitmap(secondaryTip, tipX, tipY, paint);
				break;

			// While animating, the image flips every 800 ms of wall-clock time; otherwise the
			// current image stays.
			case STATE_BEAT:
				if (animating) {
					lTime = System.currentTimeMillis() - lastBeatTime;
					if (lTime > 800L) {
						lastBeatTime = System.currentTimeMillis();
						beatIndex++;
					}
				}

				// Beat and countdown images are centred across the screen width and vertically on
				// beatPosition[1].
				cContext.drawBitmap(beatFrames[beatIndex % 2], (ScreenAdapter.screenWidth - beatWidth) / 2,
				    beatPosition[1] - beatHeight / 2, paint);
				break;

			case STATE_COUNT_3:
				cContext.drawBitmap(countFrames[0], (ScreenAdapter.screenWidth - countWidth) / 2, beatPosition[1]
				    - countHeight / 2, paint);
				break;

			case STATE_COUNT_2:
				cContext.drawBitmap(countFrames[1], (ScreenAdapter.screenWidth - countWidth) / 2, beatPosition[1]
					   - countHeight / 2, paint);
				break;

			case STATE_COUNT_1:
				cContext.drawBitmap(countFrames[2], (ScreenAdapter.screenWidth- countWidth) / 2, beatPosition[1]
				    - countHeight / 2, paint);
				break;

			case STATE_GO:
				cContext.drawBitmap(countFrames[3], (ScreenAdapter.screenWidth - goWidth) / 2, beatPosition[1]
				   - goHeight / 2, paint);
				break;
			}
		}
	}

	public final void setAnimating(boolean a) {
		animating = a;
	}

	/**
	 * The array is stored, not copied, so the upward shift also changes the caller's array, and
	 * passing the same array twice shifts it twice.
	 */
	public final void setTipPosition(int pos[]) {
		tipPosition = pos;
		tipPosition[1] = tipPosition[1] - ScreenAdapter.scaleInt(42);
	}

	public final void setAnchorPoints(int pts[][]) {
		anchorPoints = pts;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so draw must not paint a frame after this.
	 */
	public final void release() {
		recycleBitmap(primaryTip);
		recycleBitmap(secondaryTip);
		recycleBitmaps(beatFrames);
		recycleBitmaps(countFrames);
	}

	public final void setVisible(boolean v) {
		visible = v;
	}

	public final void setBeatPosition(int p[]) {
	    beatPosition = p;
	}
}
