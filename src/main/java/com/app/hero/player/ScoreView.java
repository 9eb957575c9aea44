/*
 * Draws the score row: the icon always, and, while gradeVisible is set, a grade number and one of
 * three marks. layout must run before draw, since it derives every position from the row height
 * fixed in the constructor and from the loaded bitmaps. showGrade sets the grade and posts a
 * delayed message to GradeHideHandler, and release recycles every bitmap.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.app.file.AppHelper;
import com.app.file.DigitRenderer;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.ui.lenovo.R;

/**
*
* 得分区域
*/

public final class ScoreView {
	private final int horizontalPadding = ScreenAdapter.scaleInt(15);
	private final int verticalPadding = ScreenAdapter.scaleInt(3);
	boolean enabled = true;
	private int left = 0,top = 0;
	private int grade = 0, height = 0;
	boolean gradeVisible = false;
	private int iconLeft = 0, iconTop = 0;
	private int scoreX = 0, scoreY = 0;
	private int markX = 0, markY = 0;
	private Bitmap scoreBitmap = null;
	private Bitmap[] digitBitmaps = null;
	private Bitmap[] markBitmaps = null;
	private DigitRenderer digitAnimation = null;
	private Paint paint = null;
	/**
	 * Built with this view; it receives the message that showGrade sends 1500 ms later.
	 */
	Handler hideHandler = new GradeHideHandler(this);

	public ScoreView() {
		scoreBitmap = AppHelper.loadScaledBitmap(R.drawable.play_single_score);
		digitBitmaps = new Bitmap[10];
		digitBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num0);
		digitBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num1);
		digitBitmaps[2] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num2);
		digitBitmaps[3] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num3);
		digitBitmaps[4] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num4);
		digitBitmaps[5] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num5);
		digitBitmaps[6] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num6);
		digitBitmaps[7] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num7);
		digitBitmaps[8] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num8);
		digitBitmaps[9] = AppHelper.loadScaledBitmap(R.drawable.single_socre_num9);
		digitAnimation = new DigitRenderer();
		digitAnimation.setDigitBitmaps(digitBitmaps);
		markBitmaps = new Bitmap[3];
		markBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.oil_mark);
		markBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.optimistic_mark);
		markBitmaps[2] = AppHelper.loadScaledBitmap(R.drawable.good_mark);
		// Row height is the first mark's height plus padding above and below; with padding 3, a
		// 40-pixel mark gives 46.
		height = markBitmaps[0].getHeight()+verticalPadding*2;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	private static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped.
		if (bitmap == null || bitmap.isRecycled()==true) {
			return;
		}
		bitmap.recycle();
	}

	private static void recycleBitmaps(Bitmap[] bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (int k = 0; k < bitmaps.length; k++) {
			recycleBitmap(bitmaps[k]);
		}
	}
	
	public final int getAreaHeight(){
		return height;
	}

	/**
	 * 设置控件布局，参数为：控件的Y偏移
	 */
	public final void layout(int paddingTop){
		left = 0; 
		top = paddingTop;
		iconLeft = left + horizontalPadding;
		// Each item is centred in the row and then shifted down by the padding: a 46-pixel row
		// with a 30-pixel icon gives top + 8 + 3.
		iconTop = top + (height - scoreBitmap.getHeight())/2 + verticalPadding;
		scoreX = iconLeft + scoreBitmap.getWidth() + horizontalPadding/2;
		scoreY = top + (height - digitAnimation.getDigitHeight())/2 + verticalPadding;
		// Marks are right-aligned by the middle mark's width, and all three are drawn at this
		// spot.
		markX = ScreenAdapter.screenWidth-horizontalPadding-markBitmaps[1].getWidth();
		markY = top + (height  - markBitmaps[1].getHeight())/2 + verticalPadding;
	}

	public final void draw(Canvas cvs) {
		cvs.drawBitmap(scoreBitmap, iconLeft, iconTop, paint);
		if(gradeVisible){
			digitAnimation.drawNumber(cvs, grade, scoreX, scoreY);
			// Grades above 85 show the good mark, grades below 60 the first mark, and 60 through
			// 85 the middle one, so 85 itself gets the middle mark.
			if (grade > 85){
				cvs.drawBitmap(markBitmaps[2], markX, markY, paint);
			}else if(grade < 60){
				cvs.drawBitmap(markBitmaps[0], markX, markY, paint);
			}else{
				cvs.drawBitmap(markBitmaps[1], markX, markY, paint);
			}
		}
	}

	public final void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	/**
	 * Recycles all bitmaps and drops the digit renderer, so the view must not be drawn again.
	 */
	public final void release() {
		recycleBitmap(scoreBitmap);
		digitAnimation.clearPendingText();
		digitAnimation = null;
		recycleBitmaps(digitBitmaps);
		recycleBitmaps(markBitmaps);
	}

	final void hideGrade() {
		gradeVisible = false;
	}

	public final void showGrade(int score) {
		grade = score;
		gradeVisible = true;
		// Earlier pending messages are not removed: with two calls 1000 ms apart, the first call's
		// message arrives 500 ms after the second call.
		hideHandler.sendEmptyMessageDelayed(0, 1500L);
	}
}
