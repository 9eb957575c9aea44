// Stands in for the native mp3code library's mixer: voice WAV + MP3 accompaniment (decoded by jlayer) -> mono WAV.
package com.mir.mp3code;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class WavMixer {
	private final WavMixerObs obs;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile Thread worker;

	public WavMixer(WavMixerObs obs) {
		this.obs = obs;
	}

	public void mix(final String voiceWav, final String songMp3, final String outWav, boolean flag) {
		Thread t = new Thread() {
			public void run() {
				boolean ok;
				try {
					ok = mixFiles(this, voiceWav, songMp3, outWav);
				} catch (Exception e) {
					ok = false;
				}
				post(this, ok ? -1 : -2);
			}
		};
		worker = t;
		t.start();
	}

	public boolean isRunning() {
		return worker != null;
	}

	public void stop() {
		worker = null;
	}

	private void post(final Thread job, final int what) {
		main.post(new Runnable() {
			public void run() {
				if (worker != job) return;
				if (what >= 0) {
					obs.onMixProgress(what);
					return;
				}
				worker = null;
				if (what == -1) obs.onMixComplete();
				else obs.onMixFailed(1);
			}
		});
	}

	// fmt: sample rate, data offset, data length (16-bit mono PCM)
	static ByteBuffer readWav(String path, int[] fmt) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
		for (int p = 12; p + 8 <= b.limit(); p += 8 + ((b.getInt(p + 4) + 1) & ~1)) {
			String id = new String(b.array(), p, 4, "ISO-8859-1");
			if (id.equals("fmt ")) fmt[0] = b.getInt(p + 12);
			if (id.equals("data")) {
				fmt[1] = p + 8;
				fmt[2] = (b.limit() - fmt[1]) & ~1;
				if (b.getInt(p + 4) > 0) fmt[2] = Math.min(fmt[2], b.getInt(p + 4));
				return b;
			}
		}
		throw new Exception("no data chunk");
	}

	private boolean mixFiles(Thread job, String voiceWav, String songMp3, String outWav) throws Exception {
		int[] fmt = new int[3];
		ByteBuffer v = readWav(voiceWav, fmt);
		int n = fmt[2] / 2, o = 0, pct = 0;
		long base = 0;
		float last = 0;
		InputStream in = new BufferedInputStream(new FileInputStream(songMp3));
		try {
			Bitstream bs = new Bitstream(in);
			Decoder dec = new Decoder();
			Header h;
			while (o < n && (h = bs.readFrame()) != null) {
				if (worker != job) return false;
				SampleBuffer sb = (SampleBuffer) dec.decodeFrame(h, bs);
				int ch = sb.getChannelCount(), k = sb.getBufferLength() / ch;
				short[] s = sb.getBuffer();
				float[] m = new float[k];
				for (int i = 0; i < k; i++) {
					for (int c = 0; c < ch; c++) m[i] += s[i * ch + c];
					m[i] /= ch;
				}
				double step = (double) sb.getSampleFrequency() / fmt[0];
				for (; o < n; o++) {
					double p = o * step;
					int i = (int) ((long) p - base);
					if (i + 1 >= k) break;
					float a = i < 0 ? last : m[i];
					int at = fmt[1] + 2 * o;
					float x = v.getShort(at) + a + (m[i + 1] - a) * (float) (p - Math.floor(p));
					v.putShort(at, (short) Math.max(-32768, Math.min(32767, Math.round(x))));
				}
				if (k > 0) last = m[k - 1];
				base += k;
				bs.closeFrame();
				if (o * 100L / n > pct) post(job, pct = (int) (o * 100L / n));
			}
		} finally {
			in.close();
		}
		FileOutputStream out = new FileOutputStream(outWav);
		try {
			out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 2 * n)
					.put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(fmt[0])
					.putInt(fmt[0] * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n).array());
			out.write(v.array(), fmt[1], 2 * n);
		} finally {
			out.close();
		}
		return worker == job;
	}
}
