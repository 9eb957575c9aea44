/*
 * Runnable that asks the recorder's jni helper to write its wavBuffer out as a WAV file.
 */
package com.app.hero.player;

final class WavWriteTask implements Runnable {

    private AudioRecorder recorder;

    WavWriteTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    public final void run() {
        recorder.jni.writeWavFile(recorder.wavBuffer);
    }
}
