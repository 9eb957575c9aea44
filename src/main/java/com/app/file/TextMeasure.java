/*
 * Measures text in pixels for a given text size, using a new default Paint on each call. It can
 * give a line height from font metrics, a width summed character by character with each
 * character's width rounded up, and a cut-off point where that running width first passes a limit.
 */
package com.app.file;

import android.graphics.Paint;

public final class TextMeasure {
    public static int getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The height runs from the font's top to its descent, rounded up, minus 2. Example: top
        // -18.6 and descent 4.9 give ceil(23.5) = 24, then 22.
        return ((int) Math.ceil(fontMetrics.descent - fontMetrics.top)) - 2;
    }

    public static int measureTextWidth(String text, float textSize) {
        int i = 0;
        // Null or empty text measures 0.
        if (text != null && text.length() > 0) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int width = 0;
            while (i < text.length()) {
                char charAt = text.charAt(i);
                float[] widths = new float[1];
                paint.getTextWidths(String.valueOf(charAt), widths);
                // Rounding up each character makes the total at least the sum of the exact widths:
                // two characters of 5.2 give 12, not 10.4.
                width += (int) Math.ceil(widths[0]);
                i++;
            }
            i = width;
        }
        return i;
    }

    // Cuts the text before the first character that exceeds maxWidth and appends the suffix.
    public static final String truncateText(String text, float textSize, int maxWidth, String suffix) {
        // Null text is returned as null.
        if (text != null) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int cutIndex = 0;
            int width = 0;
            for (int index = 0; index < text.length(); index++) {
                char charAt = text.charAt(index);
                float[] widths = new float[1];
                paint.getTextWidths(String.valueOf(charAt), widths);
                width += (int) Math.ceil(widths[0]);
                // cutIndex ends as the count of characters that fit. "abcd" at 10 px each with
                // maxWidth 25 stops at 'c' and keeps "ab" plus the suffix. If every character
                // fits, cutIndex equals the length and the text comes back with no suffix.
                if (width > maxWidth) {
                    cutIndex = index;
                    break;
                }
                cutIndex = index + 1;
            }
            if (cutIndex != text.length()) {
                text = text.substring(0, cutIndex) + suffix;
            }
        }
        return text;
    }
}
