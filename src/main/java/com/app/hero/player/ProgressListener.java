package com.app.hero.player;

/**
 * 播放进度监听
 *
 */
public interface ProgressListener {
	
	/**
	 * 更新进度
	 */
	void onProgress(int time);
	
	/**
	 * 播放完成
	 */
	void onComplete(int time);
}
