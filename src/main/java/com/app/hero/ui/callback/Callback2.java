package com.app.hero.ui.callback;

public interface Callback2 {
	/**
	 * 完成回调
	 */
	public abstract void onDone();
}
