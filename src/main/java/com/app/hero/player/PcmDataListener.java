/*
 * Callback that receives audio data as an array of 16-bit short samples.
 */
package com.app.hero.player;

public interface PcmDataListener {
    public void onAudioData(short[] sData);
}
