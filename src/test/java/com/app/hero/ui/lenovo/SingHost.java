package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.PopupWindow;

import com.app.file.FileUtils;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.player.AudioRecorder;
import com.mir.ksong.jni.Jni;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's devices for singing: MediaPlayer info of the real files, a microphone fed by the test (in step with the fake
 * clock), the headset, the surface, taps on what the surface draws.
 */
final class SingHost {
	private static volatile Object mic;
	private static volatile long micStart, micAt;
	/** The microphone sings the notes up to this time of the song, then is silent. */
	static volatile long toneUntil;
	private static final ArrayList<long[]> notes = new ArrayList<>();

	/** Behind the licence check on the song list, with song id's files where a finished download leaves them; the
	 * microphone sings the lyric's notes (tone) or is silent. Returns the list's song. */
	static SongDownloadInfo song(String id, boolean tone) throws Exception {
		AppHost.enterApp();
		Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup();
		String root = FileUtils.getStoragePath() + "heroOK_lenovo/";
		copy(id + ".mp3", root + "song/" + id);
		copy(id + ".lrc", root + "lrc/" + id + ".lrc");
		copy(id + ".kr", root + "kr/" + id + ".kr");
		media(root + "song/" + id);
		notes.clear();
		toneUntil = Long.MAX_VALUE;
		Matcher m = Pattern.compile("<(\\d\\d):(\\d\\d\\.\\d\\d)>(\\(([A-G])(#?)(\\d)\\))?")
				.matcher(new String(Files.readAllBytes(new File(root + "lrc/" + id + ".lrc").toPath())));
		while (m.find()) {
			long midi = m.group(3) == null ? -1 : "C D EF G A B".indexOf(m.group(4)) + m.group(5).length() + 12 * (Integer.parseInt(m.group(6)) + 1);
			notes.add(new long[] { Integer.parseInt(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000), midi });
		}
		AudioRecorder.getInstance().stopRecording();
		mic = null;
		ShadowAudioRecord.setSourceProvider(r -> {
			if (r != mic) {
				mic = r;
				micStart = SystemClock.uptimeMillis();
				micAt = 0;
			}
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
					for (long end = System.nanoTime() + 5000000000L; r == mic && clock() < micAt + 30 && System.nanoTime() < end; ) {
						LockSupport.parkNanos(100000);
					}
					// the voice follows the notes as the scorer times them (frames it was fed x 30 ms)
					long at;
					try {
						at = (int) get(Jni.class, "fed") * 30L;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					double hz = 0;
					for (long[] n : notes) {
						if (n[0] <= at) hz = n[1] < 0 ? 0 : 440 * Math.pow(2, (n[1] - 69) / 12.0);
					}
					for (int i = 0; i < len; i++) {
						buf[off + i] = (short) (tone && at < toneUntil ? 8000 * Math.sin(2 * Math.PI * hz * (micAt * 16 + i) / 16000) : 0);
					}
					micAt += 30;
					return len;
				}
			};
		});
		return SongListManager.getInstance().getSongById(id);
	}

	static void copy(String name, String to) throws Exception {
		Files.copy(new File("stubs/data/songs/" + name).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** MediaPlayer's info for the file at path under every name the code may give it; duration from the file. */
	static void media(String path) throws Exception {
		byte[] b = Files.readAllBytes(new File(path).toPath());
		int ms = (b.length - 44) / 32;
		if (b[0] != 'R') {
			ms = 0;
			Bitstream bs = new Bitstream(new ByteArrayInputStream(b));
			for (Header h; (h = bs.readFrame()) != null; bs.closeFrame()) ms += h.ms_per_frame();
		}
		for (String p : new String[] { path, path + ".mp3", path + ".wav" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(ms, 0));
		}
	}

	static ActivityController<PlayActivity> screen;

	/** PlayActivity started with its callers' extras, after its 5 s start. */
	static PlayActivity start(SongDownloadInfo song, TrackInfo record, int mode) throws Exception {
		Bundle b = new Bundle();
		b.putSerializable("song", song);
		b.putSerializable("recordData", record);
		b.putInt("playMode", mode);
		screen = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtras(b)).setup();
		PlayActivity a = screen.get();
		run(a, 5000);
		return a;
	}

	/** The headset plugged or not, as the system reports it (sticky). */
	static void headset(boolean plugged) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ms pass on the fake clock in 30 ms steps, the microphone and the player's poll keeping step; a surface shown
	 * gets created. */
	static void run(PlayActivity a, long ms) throws Exception {
		for (long t = 0; t < ms; t += 30) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(a.surfaceView).getFakeSurfaceHolder();
			if (a.surfaceView.getVisibility() == 0 && !a.surfaceView.isSurfaceReady()) {
				for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
			}
			Object player = a.mp3Player != null ? a.mp3Player : a.ksongPlayer, ruler = get(a.surfaceView, "pitchRuler");
			MediaPlayer mp = player == null ? null : (MediaPlayer) get(player, "mediaPlayer");
			for (long end = System.nanoTime() + 3000000000L; System.nanoTime() < end; LockSupport.parkNanos(100000)) {
				boolean micBehind = mic instanceof AudioRecord && ((AudioRecord) mic).getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && clock() >= micAt + 30;
				boolean pollBehind = mp != null && mp.isPlaying() && (int) get(ruler, "playPosition") + (int) get(ruler, "lookAheadMs") < mp.getCurrentPosition() - 150;
				if (!micBehind && !pollBehind) break;
			}
		}
	}

	private static long clock() {
		return SystemClock.uptimeMillis() - micStart;
	}

	/** Taps a BitmapButton the surface draws, found by its field path from the surface view (taps 1 s apart count). */
	static void tap(PlayActivity a, Object... path) throws Exception {
		Object o = a.surfaceView;
		for (Object p : path) o = p instanceof Integer ? ((Object[]) o)[(Integer) p] : get(o, (String) p);
		Thread.sleep(Math.max(0, 1010 - System.currentTimeMillis() + a.surfaceView.getLastTouchTime()));
		touch(a, (int) get(o, "x") + (int) get(o, "normalWidth") / 2, (int) get(o, "y") + (int) get(o, "normalHeight") / 2);
	}

	static void touch(PlayActivity a, int x, int y) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			a.surfaceView.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a key (back counts 2 s after the last tap). */
	static void key(PlayActivity a, int code) throws Exception {
		Thread.sleep(code != KeyEvent.KEYCODE_BACK ? 0 : Math.max(0, 2010 - System.currentTimeMillis() + a.surfaceView.getLastTouchTime()));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of a popup showing over the screen's views (anchored on an attached view; its buttons ignore
	 * clicks within 500 ms of the last). */
	static void click(PlayActivity a, PopupWindow p, int id) throws Exception {
		assertTrue(p.isShowing());
		assertTrue(((View) ((WeakReference<?>) get(p, "mParentRootView")).get()).isAttachedToWindow());
		Thread.sleep(Math.max(0, 510 - System.currentTimeMillis() + a.eventTime));
		p.getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object get(Object o, String name) throws Exception {
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) throw e;
			}
		}
	}
}
