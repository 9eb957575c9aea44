/*
 * Turns LRC-style lyric text into timed lines: parse splits it at bracketed tags, addLine turns
 * each tag into a millisecond offset and stores its text, and the getters read that list. Each
 * parse empties the list first, and both getters return an empty string before any parse.
 */
package com.app.hero.archive;

import java.util.Vector;

public final class LyricParser {
	
	private Vector lines;
	
	// Parses a "mm:ss.xx" or "mm:ss" time tag and stores the line with its offset in milliseconds;
	// a tag that is no time, such as "ti:title", is skipped.
	private void addLine(String seg, String line) {
		FileEntry lyricLine = new FileEntry();
		int pos = seg.indexOf(":");
		String min = seg.substring(0, pos);
		seg = seg.substring(pos + 1);
		if (seg.indexOf(".") < 0) {
			seg = seg + ".0";
		}
		pos = seg.indexOf(".");
		String sec = seg.substring(0, pos);
		String mil = seg.substring(pos + 1);
		try {
			// For example "01:02.50" gives 60000 + 2000 + 50 * 10 = 62500 ms; a missing fraction
			// becomes ".0" and adds nothing.
			lyricLine.offset = Long.parseLong(min) * 60 * 1000 + Long.parseLong(sec) * 1000 + Long.parseLong(mil) * 10;
		} catch (NumberFormatException e) {
			return;
		}
		while(line.endsWith("\n") || line.endsWith("\r")) {
			line = line.substring(0, line.length() - 1);
		}
		lyricLine.name = line;
		lines.addElement(lyricLine);
	}

	public final String getFirstLine() {
		return (lines != null && lines.size() > 0) ? ((FileEntry)lines.elementAt(0)).name : "";
	}
	
	public final void parse(String lyrics) {
		if(lines == null) {
			lines = new Vector();
		} else {
			lines.removeAllElements();
		}
		do {
			// Each pass takes the first tag; the text up to the next "[", or to the end, is its
			// line, so "[00:01][00:02]Hi" gives the first tag an empty line.
			int start = lyrics.indexOf("[");			
			int end = lyrics.indexOf("]");			
			String segment = lyrics.substring(start + 1, end);
			String line = lyrics.substring(end + 1);
			int index = line.indexOf("[");
			if(index >= 0) {
				String nextLine = line.substring(0, index);
				addLine(segment, nextLine);
				lyrics = line.substring(index);
			} else {
				addLine(segment, line);
				lyrics = line;
			}
		} while(lyrics.indexOf("[") >= 0);
	}
	
	public final String getLeadingLine() {
		if(lines == null) {
			return "";
		}
		long time= 0L;
		String leadingLine = "";
		// Walks back from the last stored line and returns the first whose offset is at most time,
		// or "" if none is.
		for(int i = lines.size() - 1; i >= 0; i--) {
			FileEntry lyricLine = (FileEntry)lines.elementAt(i);
			long offset = lyricLine.offset;
			if(time >= offset) {
				leadingLine = lyricLine.name;
				break;
			}
		}
		return leadingLine;
	}
}
