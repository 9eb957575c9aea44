/*
 * Draws a two-line karaoke lyric display and tracks how far each line has been sung. setPosition
 * asks the LyricParser for the pair of lines around a time, holds them in leftLine for the upper
 * band and rightLine for the lower band, replaces a slot whose line is stale with the next line,
 * and sets leftScroll and rightScroll to the sung pixel width of each. draw hands those widths to
 * the two LyricText drawers and right-aligns the lower line. setLayout must run before setSource,
 * which derives baseY from halfHeight, and setSource before setPosition.
 */
package com.app.hero.player;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.file.TextMeasure;
import com.app.hero.context.ScreenAdapter;

public final class LyricView {
	private LyricSentence[] currentLines;
	private LyricSentence leftLine;
	private LyricSentence rightLine;
	private int scrollY;
	private final int normalColor = 0xFFFFFFFF;
	private final int highlightColor = 0xFFFFDE00;
	private int viewWidth = 0;
	private int halfHeight = 0;
	private int leftOffset = 0;
	private int baseY = 0;
	private int threshold = 450;
	private LyricParser lyricSource = null;
	private Paint paint = null;
	private float leftScroll = 0;
	private float rightScroll = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Text size shared by both drawers and every width measurement, scaled to the screen by
	 * ScreenAdapter.
	 */
	public static final float padding = ScreenAdapter.scaleFloat(30);
	private LyricText leftDrawer = null;
	private LyricText rightDrawer = null;
	private boolean showLeft = true;
	private boolean showRight = true;

	/**
	 * Joins the first upto words; the measured width of the result is the part of a line sung
	 * before the current word.
	 */
	private static String concatChars(LyricSentence line, int upto) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < upto; i++) {
			sb.append(line.words[i]);
		}

		return sb.toString();
	}

	public LyricView() {
		leftDrawer = new LyricText();
		rightDrawer = new LyricText();
		paint = new Paint();
		paint.setAntiAlias(true);
		leftDrawer.init(padding, paint);
		rightDrawer.init(padding, paint);
	}

	/**
	 * Sets rightScroll, the sung width of rightLine: the full width of earlier words plus the
	 * current word's width scaled by elapsed time. Example: the word runs 1000 to 1400 ms, 80 px
	 * wide, time 1100, so it adds 80 * 100 / 400 = 20 px.
	 */
	private void updateScroll(long lTimeToWordStart) {
		int iEnd = rightLine.wordCount;
		// Picks the word whose interval, from its start up to the next word's start, contains the
		// time; if no word matches, rightScroll keeps its old value.
		for (int i = 0; i < iEnd; i++) {
			if (rightLine.wordStarts[i] > lTimeToWordStart
					|| rightLine.wordStarts[i + 1] <= lTimeToWordStart) {
				continue;
			}

			rightScroll = TextMeasure.measureTextWidth(
					concatChars(rightLine, i), padding);
			long lDuration = rightLine.wordStarts[i + 1]
					- rightLine.wordStarts[i];
			// A zero-length word adds nothing, which avoids dividing by zero.
			if (lDuration > 0)
				rightScroll += (lTimeToWordStart - rightLine.wordStarts[i])
						* TextMeasure.measureTextWidth(
								rightLine.words[i], padding)
						/ lDuration;

			break;
		}
	}

	public final void reset() {
		leftLine = null;
		rightLine = null;
		showRight = true;
		showLeft = true;
	}

	/**
	 * Exceptions are printed and swallowed, so a failing update keeps whatever lines and widths
	 * were set before the failure.
	 */
	public final void setPosition(int nTime) {
		int lastShownLine;
		try {
			// First call after reset: load the pair, and hide a slot whose line is over when the
			// final line sits in the other slot.
			if (leftLine == null) {
				currentLines = lyricSource.findLinesAt(nTime);
				if (currentLines == null)
					return;
				
				leftLine = currentLines[0];
				rightLine = currentLines[1];
				leftDrawer.setText(leftLine.text);
				rightDrawer.setText(rightLine.text);
				if (rightLine.lineIndex == lyricSource.getLineCount() - 1
						&& nTime > leftLine.endTime) {
					showLeft = false;
				}
				if (leftLine.lineIndex == lyricSource.getLineCount() - 1
						&& nTime > rightLine.endTime) {
					showRight = false;
				}
			}

			else {
				// Both lines are finished and neither is the last line, so the pair for the new
				// time is fetched.
				if (leftLine.endTime < nTime
						&& rightLine.endTime < nTime
						&& leftLine.lineIndex < lyricSource.getLineCount() - 1
						&& rightLine.lineIndex < lyricSource.getLineCount() - 1) {
					currentLines = lyricSource.findLinesAt(nTime);
					if (currentLines == null)
						return;
						
					leftLine = currentLines[0];
					rightLine = currentLines[1];
					leftDrawer.setText(leftLine.text);
					rightDrawer.setText(rightLine.text);

					if (rightLine.lineIndex == lyricSource.getLineCount() - 1) {
						scrollY = -halfHeight * lyricSource.getLineCount()
								+ threshold;
					} else {
						if (threshold - (leftLine.lineIndex * halfHeight + scrollY) < 0)
							scrollY = -(leftLine.lineIndex - 1) * halfHeight;
					}
				}

				// Upper line being sung: the lower width is cleared and the upper width is found
				// the same way updateScroll finds the lower one.
				if (leftLine.startTime <= nTime && leftLine.endTime > nTime) {
					rightScroll = 0;
					long lTimeToWordStart = nTime;
					int iEnd = leftLine.wordCount;
					for (int i = 0; i < iEnd; i++) {
						if (leftLine.wordStarts[i] > lTimeToWordStart
								|| leftLine.wordStarts[i + 1] <= lTimeToWordStart) {
							continue;
						}

						leftScroll = TextMeasure.measureTextWidth(
								concatChars(leftLine, i), padding);
						long lDuration = leftLine.wordStarts[i + 1]
								- leftLine.wordStarts[i];
						if (lDuration > 0)
							leftScroll += (lTimeToWordStart - leftLine.wordStarts[i])
									* TextMeasure.measureTextWidth(
											leftLine.words[i], padding)
									/ lDuration;

						break;
					}

					// The lower line started before now, so it is stale; from the pair found for
					// this time, the member that is not the current upper line replaces it.
					if (rightLine.startTime < lTimeToWordStart) {
						if (rightLine.lineIndex < lyricSource.getLineCount() - 1) {
							LyricSentence[] lines = lyricSource
									.findLinesAt(lTimeToWordStart);
							if (lines == null)
								return;

							if (leftLine.lineIndex == lines[1].lineIndex)
								rightLine = lines[0];
							else
								rightLine = lines[1];

							currentLines[0] = leftLine;
							currentLines[1] = rightLine;

							rightDrawer.setText(rightLine.text);
							if (rightLine.lineIndex == lyricSource.getLineCount() - 1
									&& nTime > leftLine.endTime) {
								showLeft = false;
							}
							if (leftLine.lineIndex == lyricSource.getLineCount() - 1
									&& nTime > rightLine.endTime) {
								showRight = false;
							}
						}
					} else {
						if (rightLine.startTime <= lTimeToWordStart
								&& rightLine.endTime > lTimeToWordStart) {
							updateScroll(lTimeToWordStart);
						}
					}
				} else if ((leftLine.endTime < nTime && rightLine.startTime > nTime)
						|| (leftLine.endTime < nTime
								&& rightLine.endTime < nTime && leftLine.lineIndex == lyricSource
								.getLineCount() - 1)) {
					// Between lines, or past the end with the upper line last: the upper line
					// shows as fully sung.
					rightScroll = 0;
					leftScroll = TextMeasure.measureTextWidth(leftLine.text,
							padding);
				}

				else if (rightLine.startTime <= nTime
						&& rightLine.endTime > nTime) {
					// Lower line being sung: mirror of the upper case, and a stale upper line is
					// replaced by the pair member that differs from the lower line.
					leftScroll = 0;
					long lTimeToWordStart = nTime;
					updateScroll(lTimeToWordStart);

					if (leftLine.startTime < nTime) {
						LyricSentence[] lines = lyricSource.findLinesAt(nTime);
						if (lines == null)
							return;

						if (rightLine.lineIndex == lines[1].lineIndex)
							leftLine = lines[0];
						else
							leftLine = lines[1];

						currentLines[0] = leftLine;
						currentLines[1] = rightLine;

						leftDrawer.setText(leftLine.text);
						if (rightLine.lineIndex == lyricSource.getLineCount() - 1
								&& nTime > leftLine.endTime) {
							showLeft = false;
						}
						if (leftLine.lineIndex == lyricSource.getLineCount() - 1
								&& nTime > rightLine.endTime) {
							showRight = false;
						}
					}

				} else if ((leftLine.endTime > nTime && rightLine.startTime < nTime)
						|| (leftLine.endTime < nTime
								&& rightLine.endTime < nTime && rightLine.lineIndex == lyricSource
								.getLineCount() - 1)) {
					// The lower line shows as fully sung; the last branch below leaves both widths
					// at 0 when neither line has started.
					leftScroll = 0;
					rightScroll = TextMeasure.measureTextWidth(rightLine.text,
							padding);
				} else if (leftLine.endTime > nTime
						&& rightLine.startTime > nTime) {
					rightScroll = 0;
					leftScroll = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lastShownLine = 0;
		if (leftLine != null && rightLine != null) {
			if(leftLine.lineIndex < rightLine.lineIndex){
				lastShownLine = rightLine.lineIndex;
			}
			else{
				lastShownLine = leftLine.lineIndex;
			}
		}
		
		nTime = scrollY + (lastShownLine - 2)* halfHeight;
		
		if (nTime > 0 && (lastShownLine + 1) < lyricSource.getLineCount()) {
			scrollY = scrollY
					- (nTime / halfHeight == 0 ? 1 : (nTime / halfHeight * 3));
		}
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * halfHeight is the height of each line's band, the lower line being drawn one band below the
	 * upper; both lines become visible again.
	 */
	public final void setLayout(int iWidth, int iHeight, int iLeftSize) {
		viewWidth = iWidth;
		halfHeight = iHeight / 2;
		leftOffset = iLeftSize;
		showRight = true;
		showLeft = true;
	}

	/**
	 * For the lower line, with viewWidth 600, leftOffset 20 and text 300 px wide, x is 320; text
	 * wider than that space starts at leftOffset instead.
	 */
	public final void draw(Canvas c) {
		if (showLeft) {
			leftDrawer.setRatio(leftScroll);
			leftDrawer.draw(c, offsetX + leftOffset, offsetY + baseY);
		}
		
		if (showRight) {
			rightDrawer.setRatio(rightScroll);
			if (leftOffset + viewWidth - rightDrawer.getTextWidth() < 0) {
				rightDrawer.draw(c, offsetX + leftOffset, offsetY + baseY + halfHeight);
			} else {
				rightDrawer.draw(c, offsetX + leftOffset + viewWidth
						- rightDrawer.getTextWidth(), offsetY + baseY + halfHeight);
			}
		}
	}

	public final void setSource(LyricParser l) {
		lyricSource = l;
		// Centres the text height inside one band and lifts it 6 px: halfHeight 100 and text
		// height 40 give 30 + 40 - 6 = 64.
		this.baseY = (halfHeight - TextMeasure.getTextHeight(padding)) / 2
				+ TextMeasure.getTextHeight(padding) - 6;
	}
	
	public final void release(){
		currentLines = null;
		leftLine = null;
		rightLine = null;
	}
}
