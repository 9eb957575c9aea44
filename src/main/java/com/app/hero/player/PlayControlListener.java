/*
 * Callbacks that PlayControlBar fires when one of its buttons is tapped.
 */
package com.app.hero.player;

public interface PlayControlListener {

	public void onBackClick();

	public void onPlayClick();

	public void onVolumeClick();

	public void onRecordClick();

	public void onStopClick();
}
