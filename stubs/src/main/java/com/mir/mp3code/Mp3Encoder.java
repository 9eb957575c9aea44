// Stands in for the native mp3code library's encoder: 16-bit mono WAV -> MP3 through de.sciss:jump3r.
package com.mir.mp3code;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class Mp3Encoder {
	private final Mp3EncoderObs obs;
	private volatile boolean stopped;

	public Mp3Encoder(Mp3EncoderObs obs) {
		this.obs = obs;
	}

	public void encode(String srcWav, String dstMp3, String title, String artist, boolean flag) {
		stopped = false;
		boolean ok = false;
		try {
			int[] fmt = new int[3];
			ByteBuffer v = WavMixer.readWav(srcWav, fmt);
			Lame lame = new Lame();
			GainAnalysis ga = new GainAnalysis();
			BitStream bs = new BitStream();
			Presets p = new Presets();
			QuantizePVT qupvt = new QuantizePVT();
			Quantize qu = new Quantize();
			VBRTag vbr = new VBRTag();
			Version ver = new Version();
			ID3Tag id3 = new ID3Tag();
			Reservoir rv = new Reservoir();
			Takehiro tak = new Takehiro();
			MPGLib mpg = new MPGLib();
			lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
			bs.setModules(ga, mpg, ver, vbr);
			id3.setModules(bs, ver);
			p.setModules(lame);
			qu.setModules(bs, rv, qupvt, tak);
			qupvt.setModules(tak, rv, lame.enc.psy);
			rv.setModules(bs);
			tak.setModules(qupvt);
			vbr.setModules(lame, bs, ver);
			LameGlobalFlags gf = lame.lame_init();
			gf.num_channels = 1;
			gf.in_samplerate = fmt[0];
			gf.mode = MPEGMode.MONO;
			id3.id3tag_init(gf);
			if (lame.lame_init_params(gf) < 0) throw new Exception("lame_init_params");
			int n = fmt[2] / 2, chunk = 1152 * 8;
			int[] pcm = new int[chunk];
			byte[] mp3 = new byte[chunk * 5 / 4 + 7200];
			FileOutputStream out = new FileOutputStream(dstMp3);
			try {
				for (int o = 0; o < n; o += chunk) {
					if (stopped) break;
					int k = Math.min(chunk, n - o);
					for (int i = 0; i < k; i++) pcm[i] = v.getShort(fmt[1] + 2 * (o + i)) << 16;
					int w = lame.lame_encode_buffer_int(gf, pcm, pcm, k, mp3, 0, mp3.length);
					if (w < 0) throw new Exception("lame_encode_buffer " + w);
					out.write(mp3, 0, w);
					obs.onEncodeProgress((int) ((o + k) * 100L / n));
				}
				out.write(mp3, 0, Math.max(0, lame.lame_encode_flush(gf, mp3, 0, mp3.length)));
			} finally {
				out.close();
				lame.lame_close(gf);
			}
			ok = !stopped;
		} catch (Exception e) {
		}
		if (ok) {
			obs.onEncodeComplete();
		} else {
			new File(dstMp3).delete();
			if (!stopped) obs.onEncodeFailed(-1);
		}
	}

	public void stop() {
		stopped = true;
	}
}
