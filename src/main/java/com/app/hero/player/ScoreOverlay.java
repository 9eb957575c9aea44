/*
 * Draws a panel made of a state mark icon, a cover image inside a border frame, a score label and
 * the score in bitmap digits. The constructor loads the bitmaps, and layout must run before draw
 * to compute every position. The border is always centred on the screen, whatever x is passed.
 * setCover swaps in a caller's bitmap, or the default background on null, and stores its size so
 * draw can centre it inside the border. release recycles the bitmaps the overlay loaded but not
 * the cover, which stays the caller's.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.file.AppHelper;
import com.app.file.DigitRenderer;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.ui.lenovo.R;

public final class ScoreOverlay {

    private int gap = 0;
    /**
     * Paddings around the score label, scaled to the screen by ScreenAdapter.
     */
    private final int paddingStart = ScreenAdapter.scaleInt(15);
    private final int paddingTop = ScreenAdapter.scaleInt(5);
    private final int paddingEnd = ScreenAdapter.scaleInt(10);
    private int coverWidth = 0;
    private int coverHeight = 0;
    private int borderWidth = 0;
    private int borderHeight = 0;
    private int totalHeight = 0;
    private int originX = 0;
    private int originY = 0;
    private int markX = 0;
    private int markY = 0;
    private int borderX = 0;
    private int borderY = 0;
    private int scoreX = 0;
    private int scoreY = 0;
    private int numberX = 0;
    private int numberY = 0;
    /**
     * Values 1 to 4 select markBitmaps[0] to [3] in draw; other values draw no mark.
     */
    private int markState = 1;
    /**
     * A value of 0 hides the digits.
     */
    private int score = 0;
    private Bitmap backgroundBitmap = null;
    private Bitmap coverBitmap = null;
    private Bitmap borderBitmap = null;
    private Bitmap scoreBitmap = null;
    private Bitmap[] markBitmaps = null;
    private Bitmap[] numberBitmaps = null;
    private DigitRenderer numberDrawer = null;
    private Paint paint = null;

    public ScoreOverlay() {
        // Order matters, because draw maps markState n to index n-1.
        markBitmaps = new Bitmap[4];
        markBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.mark_pause);
        markBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.mark_play);
        markBitmaps[2] = AppHelper.loadScaledBitmap(R.drawable.mark_recoder);
        markBitmaps[3] = AppHelper.loadScaledBitmap(R.drawable.mark_stop);
        numberBitmaps = new Bitmap[10];
        numberBitmaps[0] = AppHelper.loadScaledBitmap(R.drawable.total_score_num0);
        numberBitmaps[1] = AppHelper.loadScaledBitmap(R.drawable.total_score_num1);
        numberBitmaps[2] = AppHelper.loadScaledBitmap(R.drawable.total_score_num2);
        numberBitmaps[3] = AppHelper.loadScaledBitmap(R.drawable.total_score_num3);
        numberBitmaps[4] = AppHelper.loadScaledBitmap(R.drawable.total_score_num4);
        numberBitmaps[5] = AppHelper.loadScaledBitmap(R.drawable.total_score_num5);
        numberBitmaps[6] = AppHelper.loadScaledBitmap(R.drawable.total_score_num6);
        numberBitmaps[7] = AppHelper.loadScaledBitmap(R.drawable.total_score_num7);
        numberBitmaps[8] = AppHelper.loadScaledBitmap(R.drawable.total_score_num8);
        numberBitmaps[9] = AppHelper.loadScaledBitmap(R.drawable.total_score_num9);
        numberDrawer = new DigitRenderer();
        numberDrawer.setDigitBitmaps(numberBitmaps);
        scoreBitmap = AppHelper.loadScaledBitmap(R.drawable.play_all_score);
        backgroundBitmap = AppHelper.loadScaledBitmap(R.drawable.play_background);
        borderBitmap = AppHelper.loadScaledBitmap(R.drawable.play_background_border);
        borderWidth = borderBitmap.getWidth();
        borderHeight = borderBitmap.getHeight();
        coverWidth = backgroundBitmap.getWidth();
        coverHeight = backgroundBitmap.getHeight();
        // Excludes the layout gap. layout puts the border gap pixels below the mark, so a 40-px
        // mark, a 10-px gap and a 200-px border span 250 px while this returns 240.
        totalHeight = markBitmaps[0].getHeight() + borderBitmap.getHeight();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static void recycleBitmaps(Bitmap[] bitmapArr) {
        if (bitmapArr == null) {
            return;
        }
        for (int i = 0; i < bitmapArr.length; i++) {
            recycleBitmap(bitmapArr[i]);
        }
    }

    public void setMark(int state) {
        markState = state;
    }

    /**
     * x only offsets the mark; margin serves both as the mark's left indent and as the space
     * between mark and border.
     */
    public void layout(int x, int y, int margin) {
        originX = x;
        originY = y;
        gap = margin;
        markX = originX + gap;
        markY = originY;
        borderX = (ScreenAdapter.screenWidth - borderBitmap.getWidth()) / 2;
        borderY = markY + markBitmaps[0].getHeight() + gap;
        // Places the label so that the label, both paddings and room for three digits end at the
        // background's right edge, measured from borderX. With borderX 40, background 400, label
        // 80, paddings 15 and 10 and 20-px digits, scoreX = 40+400-80-25-60 = 275, and the digits
        // start at 275+80+10 = 365.
        scoreX = borderX + backgroundBitmap.getWidth() - scoreBitmap.getWidth() - paddingStart - paddingEnd - numberDrawer.getDigitWidth() * 3;
        scoreY = borderY + paddingTop;
        numberX = scoreX + scoreBitmap.getWidth() + paddingEnd;
        // Centres the digits vertically on the label.
        numberY = scoreY + (scoreBitmap.getHeight() - numberDrawer.getDigitHeight()) / 2;
    }

    /**
     * Null restores the default background's size, so draw keeps it centred.
     */
    public void setCover(Bitmap bitmap) {
        coverBitmap = bitmap;
        if (bitmap != null) {
            coverWidth = bitmap.getWidth();
            coverHeight = bitmap.getHeight();
        } else {
            coverWidth = backgroundBitmap.getWidth();
            coverHeight = backgroundBitmap.getHeight();
        }
    }

    public void draw(Canvas canvas) {
        switch (markState) {
            case 1:
                canvas.drawBitmap(markBitmaps[0], markX, markY, paint);
                break;
            case 2:
                canvas.drawBitmap(markBitmaps[1], markX, markY, paint);
                break;
            case 3:
                canvas.drawBitmap(markBitmaps[2], markX, markY, paint);
                break;
            case 4:
                canvas.drawBitmap(markBitmaps[3], markX, markY, paint);
                break;
        }
        if (coverBitmap != null) {
            // Centred in the border: a 300-px border and a 280-px cover give a 10-px inset.
            canvas.drawBitmap(coverBitmap, borderX + (borderWidth - coverWidth) / 2, borderY + (borderHeight - coverHeight) / 2, paint);
        } else {
            canvas.drawBitmap(backgroundBitmap, borderX + (borderWidth - coverWidth) / 2, borderY + (borderHeight - coverHeight) / 2, paint);
        }
        canvas.drawBitmap(borderBitmap, borderX, borderY, paint);
        canvas.drawBitmap(scoreBitmap, scoreX, scoreY, paint);
        if (score != 0) {
            numberDrawer.drawNumber(canvas, score, numberX, numberY);
        }
    }

    /**
     * Returns two [x, y] points at the screen's horizontal centre. The first is at the label's
     * bottom edge. The second is lower inside the border, offset by half of the border height left
     * after the label height and paddingTop.
     */
    public int[][] getTouchAreas() {
        return new int[][]{{ScreenAdapter.screenWidth / 2, scoreY + scoreBitmap.getHeight()}, {ScreenAdapter.screenWidth / 2,
                borderY + scoreBitmap.getHeight() + (borderHeight - scoreBitmap.getHeight() - paddingTop) / 2}};
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setScore(int scoreIndex) {
        score = scoreIndex;
    }

    /**
     * numberDrawer is cleared and nulled, so layout and draw cannot run after this; the cover
     * bitmap is left for its owner.
     */
    public void release() {
        recycleBitmaps(markBitmaps);
        numberDrawer.clearPendingText();
        numberDrawer = null;
        recycleBitmaps(numberBitmaps);
        recycleBitmap(scoreBitmap);
        recycleBitmap(backgroundBitmap);
        recycleBitmap(borderBitmap);
    }
}
