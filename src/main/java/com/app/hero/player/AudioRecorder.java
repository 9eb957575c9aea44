/*
 * Captures 16 kHz mono 16-bit microphone audio and writes it as WAV through the Jni object.
 * Callers set the output path, call prepare with a Jni, then startRecording. appendFrame gathers
 * 480-sample frames (30 ms each) in recordBuffer and, every 70 frames, copies them to wavBuffer
 * and posts writeTask to the single HandlerThread built by the constructor. stopRecording writes
 * the leftover frames and shuts down the tone parser, while flushTo and writeIfReady call
 * writeFrames to write extra frames for a span of milliseconds and advance elapsedMs. Most state
 * changes hold the LOCK monitor; appendFrame and writeIfReady do not.
 */
package com.app.hero.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.app.file.FileUtils;
import com.mir.ksong.jni.Jni;

import java.util.Arrays;

public final class AudioRecorder {
	private static AudioRecorder instance = null;
	/**
	 * Zero-length array used only as the monitor for the synchronized blocks; being static, it is
	 * shared by any instance.
	 */
	private static final byte[] LOCK = {};
	boolean started = false;
	/**
	 * When set, appendFrame drops incoming frames; pauseWriting and stopRecording set it, while
	 * flushTo, prepare and startRecording clear it.
	 */
	boolean stopped = false;
	AudioRecord audioRecord;
	short[] frameBuffer = null;
    private String outputPath = null;
    PcmDataListener frameReader = null;
    short[] recordBuffer = null;
    short[] wavBuffer = null;
    /**
     * Count of 480-sample frames now held in recordBuffer; reset to 0 after each 70-frame hand-off
     * and after the final write in stopRecording.
     */
    int bufferedFrames = 0;
    Jni jni=null;
    Handler handler = null;
    boolean ready = false;
    boolean written = false;
    /**
     * Milliseconds already written by writeFrames, 30 per frame; flushTo subtracts it so only the
     * uncovered span is written.
     */
    int elapsedMs = 0;
    
    Runnable writeTask = new WavWriteTask(this);
    
    private AudioRecorder(){
		HandlerThread ht = new HandlerThread("myThread");
		ht.start();
		handler = new Handler(ht.getLooper());
    }
    
    public static AudioRecorder getInstance(){
    	if(instance == null){
    		instance = new AudioRecorder();
    	}
    	
    	return instance;
    }

    /**
     * prepare must have run so recordBuffer exists; 70 frames fill 33600 of its 204800 samples, so
     * the offset bufferedFrames * 480 stays in range because the count is reset at 70.
     */
    static void appendFrame(AudioRecorder recorder, short[] frame){
    	if(!recorder.stopped){
    		System.arraycopy(frame, 0, recorder.recordBuffer, recorder.bufferedFrames * 480, 480);
    		recorder.bufferedFrames++;
    		// every 70 frames a copy is handed to the writer thread
    		if(recorder.bufferedFrames >= 70){
    			// A fresh array for each batch, so writeTask reads a snapshot that later frames
    			// written into recordBuffer cannot overwrite.
    			recorder.wavBuffer = new short[recorder.bufferedFrames * 480];
    			System.arraycopy(recorder.recordBuffer, 0, recorder.wavBuffer, 0, recorder.bufferedFrames * 480);
    			recorder.bufferedFrames = 0;
    			if(!recorder.stopped){
    				recorder.handler.post(recorder.writeTask);
    			}
    		}
    	}
    }

    /**
     * Turns a span of iTimes milliseconds into whole 30 ms frames: iMoredata starts at iTimes +
     * 30, and each pass pulls one frame from frameReader and subtracts 30 minus the read time.
     * Example with instant reads and iTimes 90: 120, 90, 60, 30, so iCount is 3, giving 1440
     * samples and 90 ms added to elapsedMs. A read taking 20 ms or more ends the loop and adds the
     * rest of the span in 30 ms units at once. setFrameReader must have run first.
     */
    private void writeFrames(int iTimes){
    	short[] frame = new short[480];
    	int iCount = 0;
    	int iMoredata = ((iTimes*30) / 30) + 30;
    	while(iMoredata > 30){
			long begin = System.currentTimeMillis(); 
    		frameReader.onAudioData(frame);
    		long readMs = System.currentTimeMillis() - begin;
    		if(readMs >= 20){
    			iCount += (iMoredata - 30) / 30;
    			break;
    		}
    		iMoredata -= 30 - readMs;
    		iCount++;
    	}
    	
		elapsedMs += iCount * 30;
		short[] audioData = new short[iCount*480];
		
		jni.writeWavFile(audioData);
    }

    static void markReady(AudioRecorder recorder){
    	recorder.ready = true;
    }
    
    /**
     * iTime is an absolute position in ms; for example 5000 with elapsedMs 4910 writes 90 ms,
     * three frames, and a position at or before elapsedMs writes nothing. Either way stopped is
     * cleared so appendFrame resumes.
     */
    public final void flushTo(int iTime){
		synchronized (LOCK) {
			iTime = iTime - elapsedMs;
			if(iTime > 0)
				this.writeFrames(iTime);
			
			stopped = false;
		}
    }
    
    public final void setFrameReader(PcmDataListener reader){
    	frameReader = reader;
    }
    
    /**
     * Stops and releases any earlier AudioRecord before building a new one, and keeps the first
     * Jni ever passed in, ignoring later ones. The capture buffer is 16 times the platform minimum
     * for these settings. The WAV file is created only if setOutputPath ran before this call.
     */
    public final void prepare(Jni j){
		synchronized (LOCK) {
			started = false;
			stopped = false;
			frameBuffer = null; 
			recordBuffer = null;
			wavBuffer = null;
			bufferedFrames = 0;
	        if (audioRecord != null) {
	            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
	            	audioRecord.stop();
	            audioRecord.release();
	            audioRecord = null;
	        }
	        
	        if(jni == null)
	        	jni=j;
	     
   			frameBuffer = new short[480];
			recordBuffer = new short[204800];
	        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
	                	   AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 16);
	        
	        if(this.outputPath != null){	        	
	        	jni.createWavFile(this.outputPath);
	        }        
		}
    }
    
    public final void setOutputPath(String path){
    	FileUtils.createParentDirs(path);
    	this.outputPath = path;
    }
    
    public final boolean isStopped(){
    	return stopped;
    }
    
    /**
     * Writes only after markReady has set ready, and returns that flag so the caller knows whether
     * anything was written.
     */
    public final boolean writeIfReady(int iTime){ 
    	if(ready){
    		writeFrames(iTime);  
    		this.written = true;
    	}

    	return ready;
    }
    
    /**
     * Resets the per-take counters and flags before the capture thread starts, so each take begins
     * with elapsedMs at 0.
     */
    public final void startRecording(){
    	synchronized (LOCK) {
    		this.elapsedMs = 0;
			started = true;
			stopped = false; 
			ready = false;
			written = false;
			
    		new RecordThread(this).start();
    	}
    }
    
    public final void pauseWriting() {
    	synchronized (LOCK) {
    		stopped = true;		
		}
    }
    
    public final void stopRecording(){
        synchronized (LOCK) {
        	// Does nothing unless startRecording ran since the last stop, so a second call cannot
        	// release or flush twice.
        	if (started) {
                started = false;
                stopped = true;
            	if (audioRecord != null) {
            		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
            			audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            	
				if(jni != null){
					// the frames buffered since the last batch of 70
					if(bufferedFrames > 0){
						jni.writeWavFile(Arrays.copyOf(recordBuffer, bufferedFrames * 480));
						bufferedFrames = 0;
					}
	                // The tone parser is stopped before it is released.
	                jni.stopToneParser();
	                jni.releaseToneParser();						
				}
        	}
    	}
    }
    
    public final void markWritten(){
    	this.written = true;
    }
    
    public final void writeHeader(){
    	jni.writeWavHeader();
    }
    
    public final void releaseResources(){
    	this.frameBuffer = null;
    	this. wavBuffer = null;
    	this.audioRecord = null;
    	this.recordBuffer = null;
    }
}
