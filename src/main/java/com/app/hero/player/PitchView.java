/*
 * Draws the singing screen's pitch track. It shows a background staff, the reference notes
 * scrolling from right to left, a pitch cursor at a fixed x and an optional result button. Each
 * note is drawn as a head, a stretched body and a tail bitmap, and the cursor's bitmap changes
 * with its distance from the current reference note. setNotes must be given the note times and
 * pitches first, since it derives the vertical scale and pitch range that draw and setCurrentPitch
 * use. The player then calls setPlayPosition and setCurrentPitch each tick and draw each frame,
 * and draw keeps startIndex moving forward so earlier notes are not scanned again.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.file.AppHelper;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.model.BitmapButton;
import com.app.hero.ui.lenovo.R;

// 歌唱主界面：五线谱音高动色条显示
public final class PitchView {
	/**
	 * Time span of the full screen width in ms: 3000 scaled by design width over screen width.
	 * With a design width of 1280 and a 1920 screen this is 3000 / 1.5 = 2000.
	 */
	private final static int windowMs = (int) (3000 / (1.0f*ScreenAdapter.screenWidth/ScreenAdapter.designWidth));
	/**
	 * X of the cursor's right edge; notes at the current play position line up here.
	 */
	private final static int pitchX = ScreenAdapter.scaleX(75);
	// 画笔
	private Paint paint = null;
	/**
	 * Horizontal scroll speed, set once in the constructor as screenWidth / windowMs; 1920 / 2000
	 * gives 0.96 px per ms.
	 */
	private float pixelsPerMs = 0f;

	// 文字大小
	private static float textSize = ScreenAdapter.scaleFloat(25.0f);
	
	/**
	 * About half of leadMs; subtracted from every position passed to setPlayPosition.
	 */
	private int lookAheadMs = 0;
	/**
	 * Time a head plus a tail bitmap takes to scroll by. Notes are kept this long after their
	 * successor passes the left edge, so their end caps are not cut off early.
	 */
	private int leadMs = 0;

	// 曲线绘制区域高度（背景高度 + 音符头高度）
	private int trackHeight = 0;

	// Y轴比例
	private float yScale;
	/**
	 * Together with yScale, maps a pitch to y. yScale is negative, so higher pitches draw higher;
	 * maxPitch lands on 0 and minPitch on the staff height.
	 */
	private float yOffset;
	
	/**
	 * Middle of the song's pitch range; the cursor rests here when no note is under the play
	 * position.
	 */
	private int centerPitch = 0;

	private int bodyWidth = 0;
	private int tailWidth = 0;

	/**
	 * When true the cursor always uses pitchBitmap, whatever its distance from the target note.
	 */
	private boolean fixedPitch = false;

	private int currentPitch = 0; // 当前音高

	// 音频音高和时间的数组
	private long noteTimes[];
	/**
	 * noteTimes must be ascending. Each note lasts until the next entry's time, and an entry whose
	 * pitch is 128 is not drawn.
	 */
	private long notePitches[];
	private int noteCount; // 音高数组的长度
	/**
	 * Range over the entries other than 128, found in setNotes; also the clamp bounds in
	 * setCurrentPitch.
	 */
	private long maxPitch = 0;
	private long minPitch = 0;

	/**
	 * Negative ms shift, so a note at time playPosition is drawn at x = pitchX rather than at 0.
	 */
	private int offsetMs = 0;
	/**
	 * Y of the track's top, set by setTopOffset and added to every drawn y.
	 */
	private int topOffset = 0;

	/**
	 * Time from the cursor to the right screen edge; notes starting after playPosition plus this
	 * are not drawn.
	 */
	private int windowEndMs = 0;

	private int headWidth = 0;
	private int headHeight = 0;
	/**
	 * One ninth of the background height; the unit for the cursor's colour thresholds.
	 */
	private int lineSpacing = 0;

	private int playPosition = 0;
	/**
	 * First note index the draw loop scans. draw only moves it forward; setNotes, or a rewind in
	 * setPlayPosition, puts it back to 0.
	 */
	private int startIndex = 0;

	private int pitchWidth = 0;

	private Bitmap backgroundBitmap = null;
	private Bitmap headBitmap = null;
	private Bitmap tailBitmap = null;
	private Bitmap bodyBitmap = null;
	private Bitmap pitchBitmap = null;
	private Bitmap pitchBitmapHigh = null;
	private Bitmap pitchBitmapMid = null;
	private Matrix matrix = new Matrix();

	/**
	 * The two images handed to the result button, kept so setTopOffset can centre it and recycle
	 * can free them.
	 */
	private Bitmap[] resultBitmaps = null;
	private BitmapButton resultButton = null;

	// 背景宽度
	private int bgWidth = 0;
	private RefreshListener listener = null;

	public PitchView() {
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setTextSize(textSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		pitchBitmapHigh = AppHelper.loadScaledBitmap(R.drawable.pitch2);
		pitchBitmap = AppHelper.loadScaledBitmap(R.drawable.pitch1);
		pitchBitmapMid = AppHelper.loadScaledBitmap(R.drawable.pitch3);
		backgroundBitmap = AppHelper.loadScaledBitmap(R.drawable.pitch_bg);

		// Note
		headBitmap = AppHelper.loadScaledBitmap(R.drawable.blank_head);
		tailBitmap = AppHelper.loadScaledBitmap(R.drawable.blank_tail);
		bodyBitmap = AppHelper.loadScaledBitmap(R.drawable.blank_body);

		headWidth = headBitmap.getWidth();
		bodyWidth = bodyBitmap.getWidth();
		tailWidth = tailBitmap.getWidth();
		headHeight = headBitmap.getHeight();
		pitchWidth = pitchBitmap.getWidth();

		// The background is drawn half a head below topOffset, so a head drawn at either end of
		// the pitch range still fits inside trackHeight.
		this.trackHeight = backgroundBitmap.getHeight() + headHeight;
		lineSpacing = (backgroundBitmap.getHeight() / 9);
		this.bgWidth = backgroundBitmap.getWidth();

		this.resultBitmaps = new Bitmap[2];

		this.resultBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.see_result);
		this.resultBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.see_result_bg);

		resultButton = new BitmapButton(0, 0, this.resultBitmaps[0], this.resultBitmaps[1], false);

		// These values depend only on screen size and bitmap widths. For example, with 0.96 px per
		// ms and pitchX at 75, windowEndMs = (1920 - 75) / 0.96 = 1921 and offsetMs = -78.
		pixelsPerMs = ((1.0f * ScreenAdapter.screenWidth) / (windowMs));
		windowEndMs = (int) ((ScreenAdapter.screenWidth - pitchX) / pixelsPerMs);
		offsetMs = -(int) (pitchX / pixelsPerMs);
		leadMs = (int) ((headWidth + tailWidth) / pixelsPerMs);
		
		lookAheadMs = (int) (1.0 * (headWidth + tailWidth) / ScreenAdapter.screenWidth * windowMs/2);

		System.out.println("*********************speedPerMS:" + pixelsPerMs);

	}

	// 销毁对象
	private static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so recycle may run more than once.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public final void showResult() {
		this.resultButton.setVisible(true);
	}

	public final void setTopOffset(int value) {
		topOffset = value;
		// Centres the result button horizontally, and vertically within the track at the new
		// offset.
		resultButton.setX((ScreenAdapter.screenWidth - this.resultBitmaps[0].getWidth()) / 2);
		resultButton.setY(((this.trackHeight - this.resultBitmaps[1].getHeight()) / 2 + value));
	}

	public final void draw(Canvas canvas) {

		canvas.drawBitmap(backgroundBitmap, (ScreenAdapter.screenWidth - bgWidth) / 2, topOffset + headHeight / 2, paint);

		if (notePitches != null && noteTimes != null) {
			for (int i = this.startIndex; i < this.noteCount; i++) {
				// A note is dropped once its successor starts before the left edge minus leadMs.
				// startIndex is moved here so the next frame starts its scan at this note.
				if ((i + 1 < this.noteCount) && (this.noteTimes[(i + 1)] < this.playPosition + this.offsetMs - this.leadMs)) {
					this.startIndex = i;
					continue;
				}
				// Notes are in time order, so the first one past the right edge ends the scan.
				if (this.noteTimes[i] > this.playPosition + this.windowEndMs) {
					break;
				}
				if (this.notePitches[i] != 128L) {
					int noteWidth = 0;
					int noteY = (int) (this.notePitches[i] * this.yScale + this.yOffset) + this.topOffset + 2;
					if (i + 1 < this.noteCount) {
						// The last note has no successor, so its width stays 0 and only its head
						// and tail are drawn.
						noteWidth = (int) ((this.noteTimes[(i + 1)] - this.noteTimes[i]) * this.pixelsPerMs);
					}
					// Equal to (time - playPosition) * pixelsPerMs + pitchX.
					int noteX = (int) ((this.noteTimes[i] - (this.playPosition + this.offsetMs)) * this.pixelsPerMs);

					// The body fills the note's width beyond head and tail. A 500 ms note at 0.96
					// px per ms is 480 px; with a 20 px head and a 20 px tail the body is 440 px.
					int bodyLength = noteWidth - this.headWidth - this.tailWidth;
					if (this.headWidth + noteX >= 0) {
						canvas.drawBitmap(headBitmap, noteX, noteY, paint);

					}
					if (bodyLength >= 0) {
						int partX = noteX + this.headWidth;
						if ((this.headWidth + noteX >= ScreenAdapter.screenWidth) && (this.headWidth + noteX + bodyLength <= 0)) {
							continue;
						}
						this.matrix.reset();
						// Stretches the single body bitmap horizontally to bodyLength, keeping its
						// height.
						this.matrix.postScale(bodyLength * 1.0f / this.bodyWidth, 1.0f);
						this.matrix.postTranslate(partX, noteY);
						canvas.drawBitmap(bodyBitmap, this.matrix, this.paint);
						if ((this.headWidth + noteX + bodyLength + this.tailWidth >= 0) && (this.headWidth + noteX + bodyLength <= ScreenAdapter.screenWidth)) {
							partX = noteX + this.headWidth + bodyLength;
							canvas.drawBitmap(tailBitmap, partX, noteY, paint);
						}

					} else if ((this.headWidth + noteX + this.tailWidth >= 0) && (this.headWidth + noteX <= ScreenAdapter.screenWidth)) {
						int tailX = noteX + this.headWidth;
						canvas.drawBitmap(tailBitmap, tailX, noteY, paint);
					}
				}
			}
		}

		int pitchY = (int) (currentPitch * this.yScale + this.yOffset);
		pitchY += topOffset;
		
		long position = this.playPosition;
		int noteIndex = -1;
		// Finds the note whose span contains the play position. The && short-circuits, so
		// noteTimes[i+1] is read only when the last-index check above has not already matched.
		if(noteTimes!=null){
			for(int i=0; i<noteCount; i++){
				if(i == noteCount - 1 && position >= noteTimes[i]){
					if(notePitches[i]!=128L){
						noteIndex = i;
					}
					break;
				}
				if(position>=noteTimes[i] && position<=noteTimes[i+1]){
					if(notePitches[i]!=128L){
						noteIndex = i;
					}
					break;
				}
			}
		}

		int targetY = 0;
		// With no note under the play position, or a 128 entry, the cursor is parked at the centre
		// pitch and its target is set equal, so it gets the near bitmap.
		if (noteIndex == -1) {
			targetY = (int) (centerPitch * this.yScale + this.yOffset);
			targetY += topOffset+4;
			pitchY = targetY;
		} else {
			targetY = (int) (this.notePitches[noteIndex] * this.yScale + this.yOffset);
			targetY += topOffset;
		}
		
		if (this.fixedPitch) {
			if (pitchBitmap != null) {
				canvas.drawBitmap(pitchBitmap, pitchX - this.pitchWidth, pitchY, paint);
			}

		} else if (Math.abs(pitchY - targetY) <= 1 * lineSpacing) {
			if (pitchBitmap != null) {
				canvas.drawBitmap(pitchBitmap, pitchX - this.pitchWidth, pitchY, paint);
			}
		} else if (Math.abs(pitchY - targetY) <= 3 * lineSpacing) {
			if (pitchBitmap != null) {
				canvas.drawBitmap(pitchBitmapMid, pitchX - this.pitchWidth, pitchY, paint);
			}
		} else {
		
			if (pitchBitmap != null) {
				canvas.drawBitmap(pitchBitmapHigh, pitchX - this.pitchWidth, pitchY, paint);

			}
		}

		if (this.resultButton.isVisible()) {
			this.resultButton.draw(canvas, paint);
		}
	}

	public final void setListener(RefreshListener listener) {
		this.listener = listener;
	}

	// 处理原唱音高
	public final void setNotes(long[] times, long[] pitches, boolean fixed) {
		// Null arrays leave the previous notes in place. pitches must be at least as long as
		// times, because noteCount is taken from times.
		if((times != null) && (pitches != null)){
			this.finished = false;
			this.startIndex = 0;
			this.noteTimes = times;
			this.notePitches = pitches;
			this.fixedPitch = fixed;
			this.noteCount = this.noteTimes.length;

			this.maxPitch = this.notePitches[0];
			this.minPitch = this.notePitches[0];

			// getMaxPitch,and getMinPitch
			for (int i = 0; i < this.noteCount; i++) {
				if (this.notePitches[i] != 128L) {
					// The second test lets a real pitch replace a 128 taken from pitches[0].
					// minPitch needs no such test, because a starting 128 is replaced by any
					// smaller real pitch.
					if (this.notePitches[i] > this.maxPitch || this.maxPitch == 128L)
						this.maxPitch = this.notePitches[i];
					if (this.notePitches[i] < this.minPitch)
						this.minPitch = this.notePitches[i];
				}
			}
			
			// Example: pitches from 50 to 70 on a 180 px staff give yScale = 180 / -20 = -9 and
			// yOffset = 630, so 70 maps to 0 and 50 to 180.
			this.yScale = ((this.trackHeight - this.headHeight) * 1.0f / -(this.maxPitch - this.minPitch));
			this.yOffset = (-this.yScale * this.maxPitch);

			// In that example the centre pitch is 50 + 20 / 2 = 60.
			this.centerPitch = (int) (this.minPitch + (this.maxPitch - this.minPitch) / 2L);
			this.currentPitch = this.centerPitch;
		}
	}

	// evt:触点时间对象
	public final boolean onTouchEvent(MotionEvent evt) {
		boolean consumed = false;
		if (resultButton.isVisible()) {
			boolean handled;
			// An ACTION_DOWN that hits the button is handled, and one that misses falls through to
			// the ACTION_UP case. Both then ask onTouchUp whether the press completed. Any other
			// action returns false.
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (this.resultButton.onTouchDown(evt)) {
					handled = true;
					break;
				}
				// 未按中按钮时按抬起处理
			case MotionEvent.ACTION_UP:
				handled = false;
				break;
			default:
				return false;
			}
			if (this.resultButton.onTouchUp(evt)) {
				// listener is called without a null check, so setListener must run before the
				// button can be pressed.
				this.listener.onRefresh();
				this.resultButton.setVisible(false);
				consumed = true;
			} else {
				consumed = handled;
			}
		}
		return consumed;
	}

	public final void hideResult() {
		resultButton.setVisible(false);
	}

	private boolean finished = false;
	// 刷新播放位置
	public final void setPlayPosition(int position) {
		// A rewind invalidates startIndex, which draw only moves forward. The stored position is
		// shifted back by lookAheadMs and clamped at 0.
		if(position < playPosition){
			startIndex = 0;
		}
		playPosition = position - lookAheadMs;
		if(playPosition<=0){
			playPosition = 0;
		}
	}

	public final void setCurrentPitch(int newPitch) {
		// A sung pitch is accepted only inside the notes' time range and when it is not 128. It is
		// then clamped to the note range so the cursor stays on the staff.
		if (newPitch != 128 && this.noteTimes!=null 
				&& this.playPosition>=this.noteTimes[0] 
				&& this.playPosition<=this.noteTimes[this.noteTimes.length-1]) {
			currentPitch = newPitch;
			if (currentPitch < minPitch) {
				currentPitch = (int) minPitch;
			} else if (currentPitch > maxPitch) {
				currentPitch = (int) maxPitch;
			}
		}
	}

	// 唱完返回界面
	public final boolean isResultShown() {
		return resultButton.isVisible();
	}

	public final int[] getStartPoint() {
		// Both points sit on the background's vertical middle; getEndPoint lies to the right of
		// the cursor.
		return new int[] { pitchX + 2, topOffset + headHeight / 2 + this.backgroundBitmap.getHeight() / 2 };
	}

	public final int[] getEndPoint() {
		return new int[] { pitchX + this.pitchBitmap.getWidth() + ScreenAdapter.scaleInt(80), topOffset + headHeight / 2 + this.backgroundBitmap.getHeight() / 2 };
	}

	public final int getTrackHeight() {
		return trackHeight;
	}

	/**
	 * Frees every bitmap this view loaded; draw must not run afterwards.
	 */
	public final void recycle() {
		recycleBitmap(pitchBitmap);
		recycleBitmap(pitchBitmapHigh);
		recycleBitmap(pitchBitmapMid);
		recycleBitmap(backgroundBitmap);
		recycleBitmap(headBitmap);
		recycleBitmap(bodyBitmap);
		recycleBitmap(tailBitmap);
		recycleBitmap(resultBitmaps[0]);
		recycleBitmap(resultBitmaps[1]);
	}
}
