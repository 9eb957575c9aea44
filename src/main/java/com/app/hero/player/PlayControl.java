package com.app.hero.player;

/**
* 播放控制接口
*/
public interface PlayControl{
	void start();
	void stop();
	void pause();
	/**
	 * seek and setPosition both take a time value.
	 */
	void seek(int time);
	void setPosition(int time);
	void setSpeed(int speed);
}
