/*
 * Draws one lyric line with a hard colour split at the sung offset, rebuilding a two-stop gradient
 * on every draw. init must run before setText, which measures with textSize.
 */
package com.app.hero.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.app.file.TextMeasure;

public final class LyricText {
  private String text;
  private float ratio = 0;
  private Paint paint = null;
  private int textWidth = 0;
  private float offsetX = 0;
  private float textSize = 0;
  private int startColor = 0;
  private int endColor = 0;
  private int spaceWidth = 0;
  private int scrollX = 0;

  public final int getTextWidth() {
    return textWidth;
  }
  
  public final void setRatio(float x) {
    ratio = 1.0F * x / textWidth;
    offsetX = x;
  }

  public final void init(float size, Paint paint) {
    textSize = size;

    startColor = Color.rgb(255, 222, 0);
    endColor = Color.WHITE;

    this.paint = paint;
    this.paint.setAntiAlias(true);
    this.paint.setTextSize(size);
    spaceWidth = TextMeasure.measureTextWidth("国", size);
  }

  public final void draw(Canvas canvas, int x, int y) {
    if (text != null) {
      if (textWidth > PlayUISurfaceView.CONTENT_WIDTH) {
        // Example: content width 800, offsetX 790 and a 30-pixel character give scrollX -20;
        // scrollX is only lowered here and reset by setText.
        if (offsetX + scrollX + spaceWidth > PlayUISurfaceView.CONTENT_WIDTH) {
          scrollX = (int) (PlayUISurfaceView.CONTENT_WIDTH - offsetX - spaceWidth);
        }
      } else {
        scrollX = 0;
      }
      int colors[] = { startColor, endColor };
      // Both stops sit at ratio, so the change is abrupt: ratio 0.5 on 300-pixel text colours the
      // left 150 pixels with the start colour.
      float positions[] = { ratio, ratio };
      LinearGradient linearGradient = new LinearGradient(x + scrollX, y, x + scrollX + textWidth, y, colors, positions, Shader.TileMode.CLAMP);
      paint.setShader(linearGradient);
      canvas.drawText(text, x + scrollX, y, paint);
    }
  }

  public final void setText(String text) {
    this.text = text;
    scrollX = 0;
    textWidth = TextMeasure.measureTextWidth(this.text, this.textSize);
  }
}
