/*
 * Holds a lyric position and its text, with the text starting as an empty string rather than null.
 */
package com.app.hero.archive;

public final class LyricState {

	private int position;
	private String text = "";
	
	public final int getPosition() {
		return position;
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
	
	public final void setText(String text) {
		this.text = text;
	}
	
	public final String getText() {
		return text;
	}
}
