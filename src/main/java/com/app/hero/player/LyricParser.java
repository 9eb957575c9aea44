/*
 * Parses LRC-style lyric text into LyricSentence objects and finds the pair of sentences to show
 * at a playback time. parse cuts the text at every '[' into regions. parseLines then reads each
 * region's start tag, works out an end time, and has a LyricLineBuilder split the text after ']'
 * into sentences that are appended to lines. findLinesAt and getLines return nothing useful until
 * parse has run.
 */
package com.app.hero.player;

import com.app.file.AppHelper;

import java.util.Vector;

public final class LyricParser {

	private float timeScale; // 时间比例,歌曲播放的快与慢
	private int offset; // 时间偏移
	private LyricLineBuilder lineBuilder;
	/**
	 * Sentences from all parsed lines, in order; after each appended line its length equals
	 * lineCount.
	 */
	private LyricSentence lines[];
	private int lineCount;

	/**
	 * Each block's start time comes from the eight characters after its leading '['. Its end time
	 * comes from a trailing eight-character tag in '<' and '>', else from the next block's start
	 * tag, else, for the last block, from the start plus 100 per character. For
	 * "[00:10.00]hello<00:12.00>", '<' is at 15 and '>' at 24, a gap of 9, so the end is read from
	 * "00:12.00".
	 */
	private void parseLines(String text, Vector regions) {
		try {
			int size = regions.size();
			String currBlock = "";
			String nextBlock = "";
			int idx = 0;
			int start = 0;
			for (int i = 0; i < size; i++) {
				int[] region = (int[]) regions.elementAt(i);
				start = region[1];
				currBlock = text.substring(start, (start + region[2]));

				if (i < size - 1) {
					region = (int[]) regions.elementAt(i + 1);
					start = region[1];
					nextBlock = text.substring(start, (start + region[2]));
					// Only trailing line breaks are stripped from the next block, since only its
					// start tag at index 1 is read.
					while (nextBlock.endsWith("\n") || nextBlock.endsWith("\r")) {
						nextBlock = nextBlock.substring(0,nextBlock.length() - 1);
					}
				}

				while (currBlock.endsWith("\n") || currBlock.endsWith("\r")) {
					currBlock = currBlock.substring(0, currBlock.length() - 1);
				}

				currBlock = currBlock.trim();
				if (currBlock.equals("")) {
					continue;
				}

				long okStartTime = AppHelper.parseLrcTime(currBlock.substring(1,9));
				long oKEndTime = -1;
				int objpos = currBlock.lastIndexOf('<');
				if (objpos > 0) {
					objpos = currBlock.lastIndexOf('>');
					if(objpos - currBlock.lastIndexOf('<') == 9){
						objpos = currBlock.lastIndexOf('<') + 1;
						oKEndTime = AppHelper.parseLrcTime(currBlock.substring(objpos,objpos + 8));
					}
				}

				if (i == size - 1) {
					objpos = currBlock.lastIndexOf('<');
					if (objpos > 0) {
						objpos = currBlock.lastIndexOf('>');
						if(objpos - currBlock.lastIndexOf('<') == 9){
							objpos = currBlock.lastIndexOf('<') + 1;
							oKEndTime = AppHelper.parseLrcTime(currBlock.substring(objpos,objpos + 8));
						}
					}
					if (oKEndTime <= 0) {
						// The fallback counts every character of the trimmed block, tags included:
						// "[00:50.00]bye" has 13, giving start + 1300.
						oKEndTime = okStartTime + currBlock.length() * 100;
					}
				} else if (oKEndTime <= 0) {
					oKEndTime = AppHelper.parseLrcTime(nextBlock.substring(1,9));
				}

				if (lineBuilder == null) {
					lineBuilder = new LyricLineBuilder();
				}

				//把这一行歌词（去掉时间标签）拆分成句子
				lineBuilder.parseLine(idx,lineCount,currBlock.substring(currBlock.indexOf(']')+ 1,currBlock.length()),okStartTime, oKEndTime);
				LyricSentence[] sentences = lineBuilder.getLines();
				lineCount += sentences.length;
				int lastIndex = 0;
				int oldlen = 0;
				if (lines == null) {
					lines = new LyricSentence[lineCount];
					System.arraycopy(sentences, 0, lines, 0, lineCount);
				} else {
					LyricSentence[] result = new LyricSentence[lineCount];
					System.arraycopy(lines, 0, result, 0, lines.length);
					System.arraycopy(sentences, 0, result, lines.length,sentences.length);
					lines = null;
					lines = result;
				}
				lastIndex = lines[lineCount - 1].start;
				oldlen = lines[lineCount - 1].wordCount;
				// idx moves just past the last sentence's words, so the next line's words are
				// numbered on from there.
				idx = lastIndex + oldlen;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parser e:" + e.getMessage());
		}
	}

	public final int getLineCount() {
		return lineCount;
	}

	/**
	 * Resets lines and lineCount on each call, so a new parse replaces the old results; a null or
	 * empty source leaves no lines. The last region runs to the end of the text.
	 */
	public final void parse(String source, float scale, int offset) {
		timeScale = scale;
		this.offset = offset;
		lines = null;
		lineCount = 0;
		if (source == null || source.equals("")) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(source);//歌词字符串
		Vector regions = new Vector();//Vector中的内容是int数组：第一个int是行号，第二个int是这一行在文本中的起始位置，第三个int是这一行的长度

		int i = 0;
		int len = buf.length();
		String text = buf.toString();
		int j = 0;
		while (i < len - 1) {
			int start = text.indexOf("[", i);//设为a
			int nextStart = text.indexOf("[", i + 1);//设为b
			if (nextStart == -1) {
				regions.addElement(new int[] { j, start, len - start });//标记【a,结尾】
				break;
			}
			regions.addElement(new int[] { j, start, (nextStart - start) });//标记【a,b-1】
			j++;
			i = nextStart;
		}

		parseLines(text, regions);
	}

	/**
	 * Returns two consecutive sentences, or null when none are parsed. Only the half chosen by the
	 * middle sentence's end time is searched. If nothing matches, it returns two empty sentences; a
	 * single sentence comes with an empty one after it.
	 */
	public final LyricSentence[] findLinesAt(long globalTime) {
		LyricSentence results[] = null;
		int offset = 0;

		try {
			if (lines == null || lineCount <= 0) {
				return results;
			}
			results = new LyricSentence[2];
			results[0] = new LyricSentence();
			results[1] = new LyricSentence();
			if (lineCount == 1) {
				results[0] = lines[0];
				return results;
			}

			if (globalTime < lines[0].startTime) {
				results[0] = lines[0];
				results[1] = lines[1];
				return results;
			}
			// The search halves on the middle sentence's end time. With 5 sentences middle is 2,
			// so a time before lines[2].endTime scans 0..2 and any other time scans 2..4. In the
			// front half iLineIndex + 1 never exceeds middle, and in the back half the last index
			// returns before lines[iLineIndex + 1] is read.
			int middle = lineCount / 2;// 确定其中间位置
			int end = lineCount;
			//表示这个时间还在中间这句歌词的播放结束之前，所以要查找前面的
			if (globalTime < lines[middle].endTime) {
				end = middle + 1;// 前部查询
			} else {
				//否则就在后面查找
				offset = middle;// 后部查询
			}
			for (int iLineIndex = offset; iLineIndex < end; iLineIndex++) {
				if (iLineIndex == end - 1 && end == lineCount) {
					results[0] = lines[iLineIndex - 1];
					results[1] = lines[iLineIndex];
					return results;
					// 倒数第二行和最后一行同时显示
				}

				// 如果不存在与全局时间相重合的歌词就获取刚演唱过的与即将演唱的歌词，目的在于尽可能填充歌词显示区的空域，保证有2行歌词显示
				if ((lines[iLineIndex].startTime <= globalTime && lines[iLineIndex].endTime >= globalTime)
						|| (lines[iLineIndex].endTime < globalTime && lines[iLineIndex + 1].startTime > globalTime)) {
					results[0] = lines[iLineIndex];
					results[1] = lines[iLineIndex + 1];
					return results;
				}
			}
		} catch (Exception e) {
			System.out.println("getLineByTimeEx e:" + e.getMessage());
		}
		return results;
	}

	public final LyricSentence[] getLines() {
		return lines;
	}

	/**
	 * Clears every sentence and the builder; lineCount is left as it was until the next parse.
	 */
	public final void release() {
		if (lines != null) {
			int len = lines.length;
			for (int i = 0; i < len; i++) {
				lines[i].clear();
				lines[i] = null;
			}
			lines = null;
		}
		if (lineBuilder != null) {
			lineBuilder.release();
			lineBuilder = null;
		}
	}
}
