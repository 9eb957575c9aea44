// Stands in for the native mp3code library's encoder listener.
package com.mir.mp3code;

public interface Mp3EncoderObs {
	void onEncodeComplete();

	void onEncodeFailed(int error);

	void onEncodeProgress(int percent);
}
