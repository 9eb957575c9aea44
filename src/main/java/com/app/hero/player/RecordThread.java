/*
 * Reads audio frames at audio thread priority until the recorder's started flag drops, then calls
 * stopRecording. While stopped is set, it sleeps 1 ms after each read. Otherwise it marks the
 * recorder ready and, once written is true, adds 30 to elapsedMs and passes each frame to
 * frameReader and appendFrame.
 */
package com.app.hero.player;

/**
 * 直播录音
 *
 */
final class RecordThread extends Thread{
	private AudioRecorder recorder;
	
	RecordThread(final AudioRecorder recorder){
		this.recorder = recorder;
	}
	
	@Override
	public final void run() {
		try{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			//开启录音
			recorder.audioRecord.startRecording();
			while (recorder.started) {
				if (!recorder.started) {
					return;
				}
				recorder.audioRecord.read(recorder.frameBuffer, 0, 480);
				if(!recorder.stopped){
					AudioRecorder.markReady(recorder);
					if(recorder.written){
						recorder.elapsedMs += 30;//每次读到的录音的固定长度
						recorder.frameReader.onAudioData(recorder.frameBuffer);
						AudioRecorder.appendFrame(recorder, recorder.frameBuffer);
					}
				}else{
					sleep(1);
				}
			}
			recorder.stopRecording();
		}catch(Throwable t){
			System.out.println("***********************record throwable t:"+t.getMessage());
		}
	}
}
