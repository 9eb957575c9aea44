// Stands in for the native mp3code library's mixer listener.
package com.mir.mp3code;

public interface WavMixerObs {
	void onMixComplete();

	void onMixFailed(int error);

	void onMixProgress(int percent);
}
