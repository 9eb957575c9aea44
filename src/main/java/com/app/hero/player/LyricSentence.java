/*
 * Holds one lyric line's timing and per-word arrays; clear drops the text and note arrays and
 * nulls each word slot.
 */
package com.app.hero.player;

public final class LyricSentence {
  public int index;
  public long startTime;
  public int start;
  public int wordCount;
  public long endTime;
  public long[] wordStarts;
  public long[] wordNotes;
  public String[] words;
  public int lineIndex;
  public String text = "";

  public final void clear() {
    if (text != null) {
      text = null;
    }
    if (words != null) {
      for (int i = 0, size = words.length; i < size; i++) {
        words[i] = null;
      }
    }

    wordStarts = null;
    wordNotes = null;
  }

}
