/*
 * Turns one raw lyric line into a single LyricSentence holding per-word start times, texts and
 * optional pitch values. parseLine strips an optional three-character {w} or {c} prefix, then
 * walks timing tags made of '<', eight characters and '>', each optionally followed by a bracketed
 * note, and collects words into three tables keyed by word position. If the line does not open
 * with a usable tag, it is split into single characters timed evenly between startTime and
 * endTime. The result replaces lines as a one-element array, read through getLines and cleared by
 * release.
 */
package com.app.hero.player;

import java.util.Hashtable;

import com.app.file.AppHelper;

public final class LyricLineBuilder {
	 private LyricSentence[] lines;
	 
	 /**
	  * sLine must be non-empty, and if it starts with '{' it must be at least three characters
	  * long, or charAt throws. nIndex, nLineCount, startTime and endTime are copied into the
	  * sentence as given.
	  */
	 public final void parseLine(int nIndex, int nLineCount, String sLine, long startTime, long endTime)
	 {	 
		 String lyricLine = null;
		 String time = null;
		 long lNote = 0;
		 lyricLine = new String(sLine);
		 Hashtable<Integer,Long> wordStarts = new Hashtable<Integer,Long>();
		 Hashtable<Integer,Long> wordNotes = new Hashtable<Integer,Long>();
		 Hashtable<Integer,String> lyrics = new Hashtable<Integer,String>();
		 int wordIndex = 0;
		 int lyricIndex = 0;
		 
		 // The letter inside the braces picks the sentence index: w or W gives 1, c or C gives 2,
		 // and any other letter keeps 0 while the prefix is still removed.
		 if(lyricLine.charAt(0) == '{'){
			 if(lyricLine.charAt(2) == '}'){
				 char ch = lyricLine.charAt(1);
				 if((ch == 'w') || (ch == 'W')){
					 lyricIndex = 1;
				 }
				 else if((ch == 'c') || (ch == 'C')){
					 lyricIndex = 2;
				 }
				 lyricLine = lyricLine.substring(3, lyricLine.length());
			 }
		 }
		 
		 long lEndTime;
		 if(lyricLine.indexOf('<') >= 0){

			 while(true){
				 // Only the brackets and the first and last of the eight time characters are
				 // checked; all eight characters go to AppHelper.parseLrcTime.
				 if(lyricLine.length() > 9 && 
						 lyricLine.charAt(0) == '<' 				 && 
						 lyricLine.charAt(1) >= '0' 	 && lyricLine.charAt(1) <= '9' && 
						 lyricLine.charAt(8) >= '0'	 && lyricLine.charAt(8) <= '9' && 
						 lyricLine.charAt(9) == '>') {

						time = lyricLine.substring(1, 9);
						lyricLine = lyricLine.substring(10, lyricLine.length());
						// A note right after the tag applies to this word; without one, lNote
						// keeps the previous word's value, or 0 for the first word.
						if(lyricLine.startsWith("(")){
							String note = lyricLine.substring(lyricLine.indexOf('(') + 1,
									lyricLine.indexOf(')'));
							if(note != null){
								char c = 0;
								char f = ' ';
								
								if(note.length() >= 2){
									c = note.charAt(0);
									f = note.charAt(1);
								}
								else{
									c = note.charAt(0);
								}
								
								// Maps the letter to a semitone from C = 0 to B = 11, one higher
								// when the second character is '#'; E and B ignore the sharp.
								switch(c){
								case 'C':
									if(f == '#'){
										lNote = 1;
									}
									else{
										lNote = 0;
									}
									
									break;
									
								case 'D':
									if(f == '#'){
										lNote = 3;
									}
									else{
										lNote = 2;
									}
									
									break;
									
								case 'E':
									lNote = 4;
									break;
									
								case 'F':
									if(f == '#'){
										lNote = 6;
									}
									else{
										lNote = 5;
									}
									
									break;
									
								case 'G':
									if(f == '#'){
										lNote = 8;
									}
									else{
										lNote = 7;
									}
									
									break;
									
								case 'A':
									if(f == '#'){
										lNote = 10;
									}
									else{
										lNote = 9;
									}
									
									break;
									
								case 'B':
									lNote = 11;
									break;
									
								default:
									lNote = -1;
								}
								
								if(lNote != -1){
									// The last character is read as the octave. Example: A4 gives
									// 9 + 60 - 69 = 0, and C#5 gives 1 + 72 - 69 = 4, times 4 is
									// 16. If the last character is not a digit, the bare semitone
									// is kept.
									int o = note.charAt(note.length() - 1);
									if(o >= '0' && o <= '9'){
										// pitch relative to MIDI note 69, scaled by 4
										lNote = (lNote + 12 * (o - '0' + 1) - 69);
										lNote *= 4;
									}
								}
								else{
									// 128 marks a word without pitch
									lNote = 128;
								}
							}
							else{
								lNote = -1;
							}
							
							lyricLine = lyricLine.substring(lyricLine.indexOf(')') + 1, lyricLine.length());
						}
						
						int k;
						
						k = lyricLine.indexOf("<");
						// The text up to the next valid tag is this word; when the tag follows at
						// once, an empty word with this time is stored instead. Either way the
						// loop restarts with lyricLine beginning at that next tag.
						if(k >= 0 && lyricLine.length() > 9 + k && 
								lyricLine.charAt(k) == '<' && 
								lyricLine.charAt(1 + k) >= '0'  && lyricLine.charAt(1 + k) <= '9' &&
								lyricLine.charAt(8 + k) >= '0'  && lyricLine.charAt(8 + k) <= '9' &&
								lyricLine.charAt(9 + k) == '>')
						{
							if(k > 0) {
								String line = lyricLine.substring(0,k);
								lyrics.put(new Integer(wordIndex), line);
								lyricLine = lyricLine.substring(k, lyricLine.length());
								long t = AppHelper.parseLrcTime(time);
								wordStarts.put(new Integer(wordIndex), new Long(t));
								wordNotes.put(new Integer(wordIndex), new Long(lNote));
								wordIndex++;
								continue;
							}
				
							if(k != 0)
								continue;
							lyrics.put(new Integer(wordIndex), new String(""));
							
							long t = AppHelper.parseLrcTime(time);
							wordStarts.put(new Integer(wordIndex), new Long(t));
							wordNotes.put(new Integer(wordIndex), new Long(lNote));
							wordIndex++;
							continue;
						}
					 
						// No valid tag follows: leftover text becomes the last word and the line
						// ends at endTime; if nothing is left, the last tag's own time marks the
						// end.
						if(lyricLine.length() > 0){
							lyrics.put(new Integer(wordIndex), lyricLine);
							wordStarts.put(new Integer(wordIndex), new Long(AppHelper.parseLrcTime(time)));
							wordNotes.put(new Integer(wordIndex), new Long(lNote));
							wordIndex++;
							lEndTime = endTime;
						}
						else{
							lEndTime = AppHelper.parseLrcTime(time);
						}
						
						// Closes the list with an empty entry at lEndTime; when the last note is a
						// pitch, a second empty entry with note 128 follows, so pitched lines end
						// on a no-pitch marker and the first closing entry counts as a word in
						// wordCount.
						lyrics.put(new Integer(wordIndex), "");
						wordStarts.put(new Integer(wordIndex), new Long(lEndTime));
						wordNotes.put(new Integer(wordIndex), new Long(lNote));
						if(lNote != 128){
							wordIndex++;
							lyrics.put(new Integer(wordIndex), "");
							wordStarts.put(new Integer(wordIndex), new Long(lEndTime));
							wordNotes.put(new Integer(wordIndex), new Long(128));
						}
						
						break;
				 } else {
					 // a line that does not start with a timing tag is timed per character, as one without tags
					 lEndTime = endTime;
					 break;
				 }
			 }
		 } else {
			 wordIndex = 0; 
			 lEndTime = endTime;
		 }
		 
		 LyricSentence line = new LyricSentence();
		 line.startTime = startTime;
		 line.start = nIndex;
		 line.index = lyricIndex;
		 line.lineIndex = nLineCount;
		 line.endTime = endTime;
		 StringBuffer buffer = new StringBuffer();
		 // Without tags, each character is a word with evenly spread times, and wordNotes stays
		 // null. Example: "abcd" from 1000 to 2000 gives 1000, 1250, 1500, 1750, then 2000. Empty
		 // text yields just the end entry.
		 if(wordIndex == 0){
			 line.wordCount = lyricLine.length();
			 line.wordStarts = new long[line.wordCount + 1];
			 line.words = new String[line.wordCount + 1];
			 for(int i = 0;  i < line.wordCount + 1; i++){
				 if(i == line.wordCount){
					 line.wordStarts[i] = lEndTime;
					 line.words[i] = "";
					 break;
				 }
				 
				 line.wordStarts[i] = (lEndTime - startTime) * i / line.wordCount + startTime;
				 line.words[i] = lyricLine.substring(i, i + 1);
				 buffer.append(line.words[i]);
			 }
			 
			 line.text = buffer.toString();			 
		 }
		 else
		 {	
			 // wordCount excludes the final entry, which only carries the end time; each array has
			 // wordCount + 1 slots so readers can take wordStarts[i + 1] as the end of word i.
			 line.wordCount = wordIndex;
			 line.wordStarts = new long[line.wordCount + 1];
			 line.wordNotes = new long[line.wordCount + 1];
			 line.words = new String[line.wordCount + 1];
			 for(int l = 0; l < wordIndex + 1; l++){
				 Integer in = new Integer(l);
				 line.wordNotes[l] = wordNotes.get(in).longValue();
				 if(l == wordIndex)
				 {
					 line.wordStarts[l] = lEndTime;
					 line.words[l] = "";
				 }
				 else
				 {
					 line.wordStarts[l] = wordStarts.get(in).longValue();
					 line.words[l] = lyrics.get(in);
					 buffer.append(line.words[l]);
				 }
			 }
			 
			 line.text = buffer.toString();
		 }
		 
		 buffer.delete(0, buffer.length());
		 // Each call replaces the previous result rather than adding to it.
		 lines = new LyricSentence[1];
		 lines[0] = line;
	 }
	 
	 public final LyricSentence[] getLines(){
		 return lines;
	 }
	 
	 public final void release(){
		 if(lines != null){
			 int len = lines.length;
			 for(int i = 0;i < len;i++){
				 // Each sentence is cleared before its slot is dropped.
				 lines[i].clear();
				 lines[i] = null;
			 }
			 
			 lines = null;
		 }
	 }
}
