/*
 * Draws the top bar of the singing screen: a centred background image, the song name on the left
 * and an elapsed/total time field on the right. The player sets the name and total time when a
 * song starts, then updates the elapsed seconds while it plays. draw formats both times on every
 * frame.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.app.file.AppHelper;
import com.app.file.TextMeasure;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.ui.lenovo.R;

// 歌唱界面信息条
public final class PlayInfoBar {
	
	private final int padding = ScreenAdapter.scaleInt(15);
	
	// 歌名坐标
	private int songNameX = 0;	
	// 背景条坐标
	private int barY = 0;

	// 背景条宽度和高度
	private int bgWidth = 0;
	private int bgHeight = 0;
	
	// 文字颜色
	private int textColor = Color.WHITE;	
	// 时间栏宽度
	private int timeWidth = 0;

	// 当前时间
	private int currentTime = 0;
	
	// 歌曲总时间
	private int totalTime = 0;
	
	// 文字基线	
	private int textBaseline = 0;
	
	// 字体大小
	private float textSize = ScreenAdapter.scaleFloat(26.0f);
	
	// 歌名
	private String songName = "歌曲名-歌手";	
	
	// 背景图片
	private Bitmap bgBitmap = null;
	// 画笔
	private Paint paint = null;

	public PlayInfoBar() {
		if (bgBitmap == null) {
			bgBitmap = AppHelper.loadScaledBitmap(R.drawable.playui_top_bg);
			bgHeight = bgBitmap.getHeight();
			bgWidth = bgBitmap.getWidth();
		}
		
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
		}

		// Width of the widest expected time string; used to right-align the time field and to
		// limit the song name.
		timeWidth = TextMeasure.measureTextWidth("44:44/44:44", textSize);
		// Baseline that centres one line of text in the bar, raised by a further 6 px.
		textBaseline = (bgHeight - TextMeasure.getTextHeight(textSize)) / 2	+ TextMeasure.getTextHeight(textSize) - 6;
	}

	/**
	 * Formats seconds as mm:ss with zero padding, so 125 gives 02:05. Minutes above 99 simply get
	 * more digits.
	 */
	private static String formatTime(int totalSeconds) {
		int minutes = totalSeconds / 60;
		String timeStr = (minutes < 10 ? ("0" + minutes) : (minutes)) + ":";

		int seconds = totalSeconds % 60;
		timeStr += (seconds < 10 ? ("0" + seconds) : (seconds));
		return timeStr;
	}

	public final void reset() {
		songNameX = 0;
		barY = 0;
	}
	
	
	public final void setTotalTime(int seconds) {
		// A new total resets the elapsed time to 0.
		currentTime = 0;
		totalTime = seconds;
	}

	public final void draw(Canvas canvas) {
		canvas.drawBitmap(bgBitmap, (ScreenAdapter.screenWidth - bgWidth) / 2, barY, paint);		
		canvas.drawText(songName, songNameX + padding, barY + textBaseline, paint);
		
		String timeStr = formatTime(currentTime) + "/" + formatTime(totalTime);
		canvas.drawText(timeStr, ScreenAdapter.screenWidth - timeWidth - padding, barY + textBaseline, paint);
	}

	public final void setSongName(String name) {
		// The name is cut, with a trailing ..., to the width left of the time field, less a scaled
		// 60 px gap and both paddings.
		songName = TextMeasure.truncateText(name, textSize, ScreenAdapter.screenWidth - timeWidth - ScreenAdapter.scaleInt(60)  - padding * 2, "...");
	}

	public final String getCurrentTime() {
		return formatTime(currentTime);
	}
	
	public final void setCurrentTime(int seconds) {
		currentTime = seconds;
	}

	public final String getTotalTime() {
		return formatTime(totalTime);
	}

	public final int getBarHeight() {
		return bgHeight;
	}

	public final void recycle() {
		Bitmap valueBitmap = bgBitmap;
		if (valueBitmap != null && !valueBitmap.isRecycled()) {
			valueBitmap.recycle();
		}
	}
}
