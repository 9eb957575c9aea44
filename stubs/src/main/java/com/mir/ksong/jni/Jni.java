// Stands in for the native KsongJNI library: pitch of the sung PCM, scores against the lyric's notes, WAV writing.
package com.mir.ksong.jni;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Jni {
	private static long[] times, notes;
	private static int[] lineEnd, hits, frames;
	private static char[] scores;
	private static int fed, pos, next, done, sum, tone = 128;
	private static String wavPath;

	public static synchronized void initToneParser(long[] t, long[] n) {
		int len = Math.min(t.length, n.length);
		times = t.clone();
		notes = n.clone();
		lineEnd = new int[len];
		for (int i = len - 1, e = len - 1; i >= 0; i--) {
			if (n[i] == 128) e = i;
			lineEnd[i] = e;
		}
		hits = new int[len];
		frames = new int[len];
		scores = new char[len];
		fed = pos = next = done = sum = 0;
		tone = 128;
	}

	public static synchronized int loadRecorderBuffer(short[] pcm) {
		if (times == null || lineEnd.length == 0) return 0;
		long t = fed++ * 30L, clock = fed * 30L;
		int len = lineEnd.length;
		tone = pitch(pcm);
		while (pos + 1 < len && times[pos + 1] <= t) pos++;
		if (pos + 1 < len && t >= times[pos] && notes[pos] != 128) {
			int k = lineEnd[pos], d = (int) Math.abs(tone - notes[pos]) % 48;
			frames[k]++;
			if (tone != 128 && Math.min(d, 48 - d) <= 4) hits[k]++;
		}
		for (; next < len && times[next] <= clock; next++) {
			if (lineEnd[next] == next && frames[next] > 0) {
				scores[next] = (char) Math.max(1, Math.round(100f * hits[next] / frames[next]));
				sum += scores[next];
				done++;
			}
		}
		int k = lineEnd[pos], n = done, total = sum;
		if (k >= next && frames[k] > 0) { // the line still in progress counts with its frames so far
			total += Math.max(1, Math.round(100f * hits[k] / frames[k]));
			n++;
		}
		return n == 0 ? 0 : Math.round((float) total / n);
	}

	// YIN over 70..1000 Hz on one 16 kHz frame; 128 when quiet or aperiodic, else 48*log2(f/440).
	private static int pitch(short[] x) {
		int maxLag = 228, w = x.length - maxLag - 1;
		double e = 0, run = 0;
		for (short s : x) e += s * s;
		if (w <= 0 || e / x.length < 200 * 200) return 128;
		double[] d = new double[maxLag + 2];
		for (int tau = 1; tau <= maxLag + 1; tau++) {
			double s = 0;
			for (int j = 0; j < w; j++) {
				double v = x[j] - x[j + tau];
				s += v * v;
			}
			run += s;
			d[tau] = run > 0 ? s * tau / run : 1;
		}
		int tau = 16;
		while (tau <= maxLag && d[tau] >= 0.2) tau++;
		if (tau > maxLag) return 128;
		while (tau < maxLag && d[tau + 1] < d[tau]) tau++;
		double den = d[tau - 1] - 2 * d[tau] + d[tau + 1];
		double p = tau + (den > 0 ? (d[tau - 1] - d[tau + 1]) / (2 * den) : 0);
		long q = Math.round(48 * Math.log(16000 / p / 440) / Math.log(2));
		return (int) Math.max(-127, Math.min(127, q));
	}

	public static synchronized int getTone() {
		return tone;
	}

	public static synchronized char getScore(int index) {
		return scores != null && index >= 0 && index < scores.length ? scores[index] : 0;
	}

	public static synchronized void stopToneParser() {
		times = null;
		tone = 128;
	}

	public static synchronized void releaseToneParser() {
		times = notes = null;
		lineEnd = hits = frames = null;
		scores = null;
	}

	public static synchronized void createWavFile(String path) {
		wavPath = path;
		try {
			RandomAccessFile f = new RandomAccessFile(path, "rw");
			f.setLength(0);
			patch(f);
		} catch (IOException e) {
			wavPath = null;
		}
	}

	public static synchronized void writeWavFile(short[] pcm) {
		if (wavPath == null || pcm == null) return;
		ByteBuffer b = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(pcm);
		try {
			RandomAccessFile f = new RandomAccessFile(wavPath, "rw");
			f.seek(Math.max(44, f.length()));
			f.write(b.array());
			patch(f);
		} catch (IOException e) {
		}
	}

	public static synchronized void writeWavHeader() {
		if (wavPath == null) return;
		try {
			patch(new RandomAccessFile(wavPath, "rw"));
		} catch (IOException e) {
		}
	}

	private static void patch(RandomAccessFile f) throws IOException {
		try {
			int data = (int) Math.max(0, f.length() - 44);
			f.seek(0);
			f.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + data)
					.put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000)
					.putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data).array());
		} finally {
			f.close();
		}
	}
}
