/*
 * Callback interface with one method, onDone, which takes no arguments and returns nothing.
 */
package com.app.hero.ui.callback;

public interface SongListStateListener {
	/**
	 * 完成回调
	 */
	public abstract void onDone();
}
