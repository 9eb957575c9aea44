/*
 * Turns a non-negative int into images by drawing one digit bitmap per decimal character, left to
 * right, in cells as wide as the digit 0 bitmap. setDigitBitmaps must come first, with an entry
 * for each digit 0 to 9 at its own index. Until then renderNumber returns null and drawNumber
 * draws nothing.
 */
package com.app.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;

// Draws numbers from one bitmap per decimal digit.
public final class DigitRenderer {
    private Bitmap[] digits = null;
    private int digitWidth = 0;
    private int digitHeight = 0;
    private String text = null;

    public final int getDigitWidth() {
        return this.digitWidth;
    }

    public final Bitmap renderNumber(int number) {
        if (this.digits != null) {
            String numberText = number + "";
            // The bitmap is one cell wide per digit: 305 with 20-pixel digits gives a width of 60.
            // ARGB_8888 keeps a transparent background around the glyphs.
            Bitmap bitmap = Bitmap.createBitmap(this.digitWidth * numberText.length(), this.digitHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int index = 0; index < numberText.length(); index++) {
                // Each character is parsed back into its digit value to index the array. A minus
                // sign would throw NumberFormatException, so the number must not be negative.
                canvas.drawBitmap(this.digits[Integer.parseInt(numberText.charAt(index) + "")], this.digitWidth * index, 0.0f, null);
            }
            return bitmap;
        }
        return null;
    }

    public final void drawNumber(Canvas canvas, int number, int x, int y) {
        if (this.digits != null) {
            // The text is held only while drawing and is cleared afterwards.
            this.text = number + "";
            for (int index = 0; index < this.text.length(); index++) {
                canvas.drawBitmap(this.digits[Integer.parseInt(this.text.charAt(index) + "")], (this.digitWidth * index) + x, y, null);
            }
            this.text = null;
        }
    }

    public final void setDigitBitmaps(Bitmap[] bitmaps) {
        this.digits = bitmaps;
        // All digits take the size of the first bitmap, and an empty array throws here.
        this.digitWidth = bitmaps[0].getWidth();
        this.digitHeight = bitmaps[0].getHeight();
    }

    public final int getDigitHeight() {
        return this.digitHeight;
    }

    public final void clearPendingText() {
        this.text = null;
    }
}
