/*
 * Callbacks reporting playback completion, lyric start and end, duration, score and time.
 */
package com.app.hero.player;

/**
* 播放控制接口
*/
public interface PlayControl{
	void onPlayComplete();
	void onLyricsEnded();
	void onLyricsStarted();
	void onDuration(int duration);
	void onScore(int score);
	void onTimeUpdate(int time);
}
