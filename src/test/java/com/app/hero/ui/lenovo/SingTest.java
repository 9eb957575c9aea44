package com.app.hero.ui.lenovo;

import static com.app.hero.ui.lenovo.SingHost.click;
import static com.app.hero.ui.lenovo.SingHost.run;
import static com.app.hero.ui.lenovo.SingHost.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.file.FileUtils;
import com.app.hero.log.LogActionInfo;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.Dimensions;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.TypeWeight;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.player.LyricParser;
import com.app.hero.player.LyricSentence;
import com.app.hero.player.LyricText;
import com.app.hero.player.LyricView;
import com.app.hero.player.ScoreOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Singing in PlayActivity, started as SongProduceActivity (mode 3) and MyRecordSongActivity (mode 2) start it. */
@RunWith(RobolectricTestRunner.class)
public class SingTest {
	static TrackInfo saved(String name) {
		ArrayList list = RecordManager.getInstance().getRecordListByTime();
		for (Object o : list == null ? new ArrayList() : list) {
			if (((TrackInfo) o).getRecordName().equals(name)) return (TrackInfo) o;
		}
		return null;
	}

	static void onDisk(PlayActivity a, String take, boolean there) {
		for (String s : new String[] { "", "_temptone", "_temptotalscore", "_tempwordscore" }) {
			assertEquals(take + s, there, new File(a.recordDir + take + s).exists());
		}
	}

	/** Sings the whole song in mode 3 (the song's end shows the play-over popup). */
	static PlayActivity sing(boolean tone) throws Exception {
		PlayActivity a = SingHost.start(SingHost.song("1001", tone), null, 3);
		run(a, 14000);
		assertTrue(a.playOverPopup.isShowing());
		return a;
	}

	/** Signs the take with a new author: 新署名 in the chooser (shown when authors are stored), then the input popup. */
	static void author(PlayActivity a, String name) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			ListView authors = d.findViewById(R.id.listView);
			assertEquals("新署名", authors.getItemAtPosition(authors.getCount() - 1));
			authors.performItemClick(null, authors.getCount() - 1, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		((EditText) a.authorPopup.getContentView().findViewById(R.id.author)).setText(name);
		click(a, a.authorPopup, R.id.complete);
	}

	/** Back with a take offers saving; "no" discards it, and the K-song log line carries the seconds sung since the
	 * click that began the take. */
	static void leaveUnsaved(PlayActivity a) throws Exception {
		run(a, 3000);
		String take = a.recordName;
		SingHost.key(a, KeyEvent.KEYCODE_BACK);
		click(a, a.saveDialogPopup, R.id.no);
		assertTrue(a.isFinishing());
		assertNull(saved(take));
		onDisk(a, take, false);
		ArrayList<LogActionInfo> logs = LogActionManager.getInstance().getLogActionList();
		LogActionInfo log = logs.get(logs.size() - 1);
		assertEquals(5, log.getType());
		int seconds = Integer.parseInt(log.getContent().split("\\|")[4]);
		assertTrue(log.getContent(), seconds >= 0 && seconds < 120);
	}

	/** The popup's "sing again" starts a new player, which plays. */
	static void singsAgain(PlayActivity a, PopupWindow popup) throws Exception {
		Object player = a.mp3Player;
		click(a, popup, R.id.replay_ksong);
		run(a, 1000);
		assertNotSame(player, a.mp3Player);
		assertTrue(a.mp3Player.isPlaying());
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	/** Job 1: a tone on the notes scores high from Jni's work on the PCM, the take and its logs are written; the lyrics'
	 * end offers "see result", the play-over popup "sing again". */
	@Test
	public void toneOnTheNotesScoresHighAndSeeResultEnds() throws Exception {
		PlayActivity a = SingHost.start(SingHost.song("1001", true), null, 3);
		run(a, 13300);
		assertNull(a.playOverPopup);
		tap(a, "pitchRuler", "resultButton");
		assertTrue(a.playOverPopup.isShowing());
		assertTrue("score " + a.currentScore, a.currentScore >= 80);
		onDisk(a, a.recordName, true);
		assertEquals(3, FileUtils.readRecords(a.wordScoreTempPath, true).length);
		assertTrue(FileUtils.readRecords(a.totalScoreTempPath, false).length > 400);
		TypeWeight[] pitches = FileUtils.readItems(a.toneTempPath);
		assertTrue(pitches.length > 400);
		assertEquals(128, pitches[0].getPitch());
		long wavMs = (new File(a.tempWavPath).length() - 44) / 32;
		assertTrue("wav " + wavMs, wavMs >= 13000 - 30);
		assertEquals("录音时长：00分13秒", ((TextView) a.playOverView.findViewById(R.id.record_length)).getText().toString());
		assertEquals("歌曲时长：00分13秒", ((TextView) a.playOverView.findViewById(R.id.song_length)).getText().toString());
		assertNotNull(a.backgroundBitmap);
		singsAgain(a, a.playOverPopup);
	}

	/** Sung on the first line only: the total shown at the song's end counts every line, as the take's logs do. */
	@Test
	public void totalAtTheEndCountsEveryLine() throws Exception {
		SongDownloadInfo song = SingHost.song("1001", true);
		SingHost.toneUntil = 6000;
		PlayActivity a = SingHost.start(song, null, 3);
		run(a, 14000);
		assertTrue(a.playOverPopup.isShowing());
		Dimensions[] lines = FileUtils.readRecords(a.wordScoreTempPath, true), totals = FileUtils.readRecords(a.totalScoreTempPath, false);
		assertEquals(3, lines.length);
		assertTrue("first line " + lines[0].getValue(), lines[0].getValue() >= 80);
		assertEquals(totals[totals.length - 1].getValue(), a.currentScore);
		assertEquals(Math.round((lines[0].getValue() + lines[1].getValue() + lines[2].getValue()) / 3f), a.currentScore);
	}

	/** Job 2, leaving with the headset plugged: silence scores low; the save prompt offers the stored authors, the song
	 * is mixed into the take, the take is stored with its author and score. */
	@Test
	public void silenceScoresLowSavedOnLeavingMixedWithAuthor() throws Exception {
		SingHost.headset(true);
		TrackInfo old = new TrackInfo();
		old.setRecordName("1002old");
		old.setAuthor("老王");
		RecordManager.getInstance().insert(old);
		PlayActivity a = sing(false);
		assertTrue("score " + a.currentScore, a.currentScore <= 10);
		String take = a.recordName;
		click(a, a.playOverPopup, R.id.back_list);
		click(a, a.saveDialogPopup, R.id.ok);
		assertTrue(Arrays.asList(a.authorNames).contains("老王"));
		author(a, "小明");
		assertTrue(AppHost.runUntil(() -> a.isFinishing(), 30000));
		assertEquals("已成功保存，请选择\"我的录音\"查看", AppHost.lastToast());
		TrackInfo r = saved(take);
		assertEquals("小明", r.getAuthor());
		assertEquals(a.currentScore, r.getScore());
		assertEquals(1, r.getSingOverState());
		onDisk(a, take, true);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(a.recordDir + take).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int loud = 0;
		for (int i = 44; i < wav.limit(); i += 2) loud = Math.max(loud, Math.abs(wav.getShort(i)));
		assertTrue("mixed " + loud, loud > 1000);
	}

	/** Job 3: the saved take plays back with its logs and seeks (mode 4 after singing, mode 2 from My records); from mode 2 the
	 * record button sings again, unless the song file is missing. The contest takes a complete take of 60 or more. */
	@Test
	public void savedTakePlaysBackWithItsLogsAndSingsAgain() throws Exception {
		PlayActivity a = sing(true);
		String take = a.recordName;
		click(a, a.playOverPopup, R.id.save_record);
		author(a, "");
		while (AppHost.nextStarted() != null) ;
		click(a, a.saveSuccessPopup, R.id.playuiPkBtn);
		assertEquals(PlayingAreaActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		SingHost.media(a.recordDir + take);
		click(a, a.saveSuccessPopup, R.id.replay_record);
		run(a, 1000);
		assertEquals(4, a.playMode);
		assertEquals(3, SingHost.get(a.ksongPlayer, "segmentCount"));
		run(a, 14000);
		assertTrue(a.saveSuccessPopup.isShowing());

		TrackInfo r = saved(take);
		SongDownloadInfo song = new SongDownloadInfo();
		song.setSongId(r.getSongId());
		song.setSinger(r.getSinger());
		song.setSongName(r.getSongName());
		song.setSongIndex(r.getSongIndex());
		PlayActivity b = SingHost.start(song, r, 2);
		assertEquals(3, SingHost.get(b.ksongPlayer, "segmentCount"));
		assertTrue((int) SingHost.get(b.ksongPlayer, "timingCount") > 300);
		run(b, 2000);
		Object seek = SingHost.get(b.surfaceView, "tipOverlay");
		SingHost.touch(b, (int) SingHost.get(seek, "trackX") + (int) SingHost.get(seek, "trackWidth") / 2, (int) SingHost.get(seek, "top") + 1);
		int at = position(b.ksongPlayer);
		assertTrue("seek " + at, at >= 6000 && at < 8000);
		run(b, 2000);
		assertTrue((int) SingHost.get(SingHost.get(b.surfaceView, "gradeView"), "score") >= 60);
		File mp3 = new File(FileUtils.getStoragePath() + "heroOK_lenovo/song/1001");
		assertTrue(mp3.delete());
		tap(b, "controlBar", "buttons", 3);
		assertEquals("歌曲文件不存在", AppHost.lastToast());
		assertEquals(2, b.playMode);
		SingHost.copy("1001.mp3", mp3.getPath());
		tap(b, "controlBar", "buttons", 3);
		run(b, 2000);
		assertEquals(3, b.playMode);
		assertTrue(b.mp3Player.isPlaying());
		leaveUnsaved(b);
	}

	/** Job 4: a take under 60 is refused for the contest; delete from the save-success popup (confirm), sing again from
	 * the delete-success popup, leave unsaved. */
	@Test
	public void takeUnder60RefusedThenDeletedSungAgainLeftUnsaved() throws Exception {
		PlayActivity a = sing(false);
		String take = a.recordName;
		click(a, a.playOverPopup, R.id.save_record);
		author(a, "小明");
		assertNotNull(saved(take));
		click(a, a.saveSuccessPopup, R.id.playuiPkBtn);
		assertEquals("参赛歌曲需演唱完整且得分不低于60分", dialogText());
		click(a, a.saveSuccessPopup, R.id.save_record);
		click(a, a.deleteDialogPopup, R.id.ok);
		assertEquals("录音已删除", AppHost.lastToast());
		assertNull(saved(take));
		onDisk(a, take, false);
		singsAgain(a, a.deleteSuccessPopup);
		leaveUnsaved(a);
	}

	/** A take stopped before the song's end is incomplete: the contest refuses it whatever its score; the save-success
	 * popup sings again. */
	@Test
	public void takeStoppedEarlyIsRefusedForContest() throws Exception {
		PlayActivity a = SingHost.start(SingHost.song("1001", true), null, 3);
		run(a, 10500);
		tap(a, "controlBar", "buttons", 3);
		assertTrue(a.playOverPopup.isShowing());
		assertTrue("score " + a.currentScore, a.currentScore >= 60);
		click(a, a.playOverPopup, R.id.save_record);
		author(a, "");
		assertEquals(0, saved(a.recordName).getSingOverState());
		click(a, a.saveSuccessPopup, R.id.playuiPkBtn);
		assertEquals("参赛歌曲需演唱完整且得分不低于60分", dialogText());
		singsAgain(a, a.saveSuccessPopup);
	}

	/** Job 5: volume bar and keys (the bar hides 4 s later, the song plays on), pause/resume from the bar and with the
	 * screen, a headset plugged mid-take restarts it for mixing. */
	@Test
	public void volumePauseAndHeadset() throws Exception {
		SingHost.headset(false);
		PlayActivity a = SingHost.start(SingHost.song("1001", true), null, 3);
		run(a, 1000);
		tap(a, "controlBar", "buttons", 2);
		assertTrue(a.mp3Player.isFeedbackShowing());
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		SingHost.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		run(a, 4100);
		assertFalse(a.mp3Player.isFeedbackShowing());
		assertFalse(a.mp3Player.isPaused());
		tap(a, "controlBar", "buttons", 1);
		assertTrue(a.mp3Player.isPaused());
		int at = position(a.mp3Player);
		run(a, 1000);
		assertEquals(at, position(a.mp3Player));
		tap(a, "controlBar", "buttons", 1);
		run(a, 1000);
		assertTrue(position(a.mp3Player) > at);
		SingHost.screen.pause();
		at = position(a.mp3Player);
		run(a, 1000);
		assertEquals(at, position(a.mp3Player));
		SingHost.screen.resume();
		run(a, 1000);
		assertTrue(position(a.mp3Player) > at);
		Object player = a.mp3Player;
		SingHost.headset(true);
		run(a, 1000);
		assertNotSame(player, a.mp3Player);
		assertTrue(a.needsMix);
		assertTrue(a.mp3Player.isPlaying());
	}

	/** Left within its 5 s start: the screen closes, and the player and headset receiver are never set up. */
	@Test
	public void leftBeforeItsStartCloses() throws Exception {
		Bundle b = new Bundle();
		b.putSerializable("song", SingHost.song("1001", true));
		b.putInt("playMode", 3);
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtras(b)).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(a.mp3Player);
	}

	/** Lyric and cover-index forms the parsers meet: a rest as the first note, a word without its own note, long text after
	 * the last tag, a '<' that is no tag, a title tag and a time without hundredths in the .kr index, no newline at the end. */
	@Test
	public void lyricAndCoverIndexFormsParse() throws Exception {
		SongDownloadInfo song = SingHost.song("1001", false);
		String root = FileUtils.getStoragePath() + "heroOK_lenovo/";
		Files.write(new File(root + "lrc/1001.lrc").toPath(), ("[00:02.00]<00:02.00>(R)la <00:02.50>(C4)do <00:03.00>(G4)sol<00:03.50>\n"
				+ "[00:04.00]<00:04.00>(E4)re <00:04.50>mi <00:05.00>(G4)fa<00:05.50>\n[00:06.00]<00:06.00>(D4)twinkle star\n"
				+ "[00:08.00]I <3 you\n[00:10.00]<00:10.00>(C4)do<00:11.00>\n").getBytes());
		try (ZipOutputStream kr = new ZipOutputStream(new FileOutputStream(root + "kr/1001.kr"))) {
			kr.putNextEntry(new ZipEntry("index"));
			kr.write("[ti:Song][00:00]cover.jpg".getBytes());
			kr.putNextEntry(new ZipEntry("cover.jpg"));
			kr.write(Files.readAllBytes(new File("stubs/data/songs/1001.jpg").toPath()));
		}
		PlayActivity a = SingHost.start(song, null, 3);
		ArrayList<String> texts = new ArrayList<>();
		for (LyricSentence line : ((LyricParser) SingHost.get(a.mp3Player, "lyricParser")).getLines()) texts.add(line.text);
		assertEquals(Arrays.asList("la do sol", "re mi fa", "twinkle star", "I <3 you", "do"), texts);
		Object ruler = SingHost.get(a.surfaceView, "pitchRuler");
		assertEquals(-8L, SingHost.get(ruler, "maxPitch"));
		assertEquals(-36L, SingHost.get(ruler, "minPitch"));
		assertNotNull(a.backgroundBitmap);
		LyricParser parser = new LyricParser();
		parser.parse("[00:01.00]abc", 0, 0);
		assertEquals("abc", parser.getLines()[0].text);
	}

	/** A cleared cover brings back the default background's size; a wide lyric line scrolls with its colour edge, and the
	 * next wide line starts unscrolled. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clearedCoverAndWideLyricLinesDrawInPlace() throws Exception {
		AppHost.enterApp();
		ScoreOverlay overlay = new ScoreOverlay();
		Bitmap background = (Bitmap) SingHost.get(overlay, "backgroundBitmap");
		overlay.setCover(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		overlay.setCover(null);
		assertEquals(background.getWidth(), SingHost.get(overlay, "coverWidth"));
		assertEquals(background.getHeight(), SingHost.get(overlay, "coverHeight"));
		LyricText line = new LyricText();
		Paint paint = new Paint();
		line.init(LyricView.padding, paint);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888));
		line.setText("twinkle twinkle little star how I wonder what you are");
		line.setRatio(line.getTextWidth() - 10);
		line.draw(canvas, 20, 50);
		int scroll = (int) SingHost.get(line, "scrollX");
		assertTrue("scroll " + scroll, scroll < 0);
		assertEquals(20f + scroll, SingHost.get(paint.getShader(), "mX0"));
		line.setText("up above the world so high like a diamond in the sky");
		line.setRatio(0);
		line.draw(canvas, 20, 50);
		assertEquals(0, SingHost.get(line, "scrollX"));
	}

	static int position(Object player) throws Exception {
		return ((MediaPlayer) SingHost.get(player, "mediaPlayer")).getCurrentPosition();
	}

	@Test
	public void chineseLyricTextReadsBackAsWritten() throws Exception {
		File f = File.createTempFile("lyric", ".lrc");
		f.deleteOnExit();
		Files.write(f.toPath(), "[00:02.00]小星星\n[00:06.00]亮晶晶\n".getBytes("GB2312"));
		assertEquals("[00:02.00]小星星\r\n[00:06.00]亮晶晶\r\n", FileUtils.readTextFile(f.getPath(), "GB2312"));
	}
}
