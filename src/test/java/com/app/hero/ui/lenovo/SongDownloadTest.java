/*
 * Drives the song detail screen opened from a list row: a click on its download button starts the
 * download, and each test waits on the button's text, which goes from 下载 through percentages such
 * as 37% to K歌 once the files are in place. Stored files are checked byte for byte against the
 * files SongService serves from stubs/data/songs, with lyric and kr files decrypted by
 * PacketCipher first. SongService's static switches slowMs, failCode and noRange shape each server
 * answer, and the shared end step resets them and drops the manager singletons so no test sees
 * another's download.
 */
package com.app.hero.ui.lenovo;

import static com.app.hero.ui.lenovo.SongListTest.click;
import static com.app.hero.ui.lenovo.SongListTest.file;
import static com.app.hero.ui.lenovo.SongListTest.openList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ListView;

import com.app.file.AppHelper;
import com.app.file.PacketCipher;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.manager.DownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.SongService;

/** Song downloads from the detail screen: to the end, cancelled, resumed after a restart, refused by the server, answered whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongDownloadTest {
	/**
	 * Runs after every test, pass or fail; without it a slowed or failing server and the singleton
	 * DownloadManager's task would carry into the next test.
	 */
	@After
	public void end() throws Exception {
		SongListTest.endTest();
	}

	/**
	 * The row click only fires an Intent, so the detail activity is built by hand from the Intent
	 * AppHost recorded, and the looper is idled so its start-up posts have run before the caller
	 * reads any view.
	 */
	static SongProduceActivity openDetail(PkSongActivity list, int position) {
		ListView rows = list.getListView();
		rows.performItemClick(rows.getChildAt(position), position, position);
		SongProduceActivity d = Robolectric.buildActivity(SongProduceActivity.class, AppHost.nextStarted()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	static String button(SongProduceActivity d) {
		return d.downloadButton.getText().toString();
	}

	/**
	 * Gives the number only for text of digits then '%', e.g. "37%" gives 37; 下载 and K歌 give -1,
	 * so percent(d) > 0 means progress has begun.
	 */
	static int percent(SongProduceActivity d) {
		return button(d).matches("\\d+%") ? Integer.parseInt(button(d).replace("%", "")) : -1;
	}

	/** Picks an item of the list dialog on screen. */
	static void choose(int item) {
		// Acts on the most recent dialog, so the click that opens the list dialog must come just
		// before this call.
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		items.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(SongProduceActivity d, int position) {
		((Gallery) d.findViewById(R.id.coverflow)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * served reads the source copy, stored the app's copy; comparing the two proves a download
	 * wrote every byte.
	 */
	static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/data/songs", name).toPath());
	}

	static byte[] stored(String name) throws Exception {
		return Files.readAllBytes(file(name).toPath());
	}

	@Test
	public void downloadFromDetailEndsWithFilesAndKSong() throws Exception {
		PkSongActivity list = openList();
		SongProduceActivity d = openDetail(list, 0);
		assertEquals("小星星", SongListTest.text(d.getWindow().getDecorView(), R.id.song_title));
		assertEquals("下载", button(d));
		assertTrue(AppHost.runUntil(() -> {
			// The cover is looked up by its URL tag and counts as loaded only when its bitmap
			// equals the decoded source image.
			Object cover = d.findViewById(R.id.coverflow).findViewWithTag(AppHelper.CF_URL_BASE + "1001.jpg").getBackground();
			return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/data/songs/1001.jpg"));
		}, 5000));
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> "K歌".equals(button(d)), 20000));
		assertArrayEquals(served("1001.mp3"), stored("song/1001"));
		// The lyric and kr files are kept encrypted, so only their decrypted bytes match the
		// source; the mp3 is kept as served.
		assertArrayEquals(served("1001.lrc"), PacketCipher.getInstance().decrypt(stored("lrc/1001.lrc")));
		assertArrayEquals(served("1001.kr"), PacketCipher.getInstance().decrypt(stored("kr/1001.kr")));
		assertFalse(file("lrc/1001.lrc.templrc").exists() || file("kr/1001.kr.tempkr").exists());
		assertTrue(SongListTest.rows(list), SongListTest.rows(list).startsWith("小星星 李明 已下载|"));
		// With the song on disk the same button offers singing; its yes button must start
		// PlayActivity in mode 3 for song 1001.
		click(d.downloadButton);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		Intent play = AppHost.nextStarted();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("playMode", 0));
		assertEquals("1001", ((SongDownloadInfo) play.getSerializableExtra("song")).getSongId());
	}

	@Test
	public void cancelMidDownloadRemovesFiles() throws Exception {
		// A 40 ms delay keeps the transfer running long enough for the cancel to land
		// mid-download.
		SongService.slowMs = 40;
		SongProduceActivity d = openDetail(openList(), 0);
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> percent(d) > 0, 10000));
		click(d.downloadButton);
		choose(0);
		assertEquals("下载", button(d));
		// The partial file and the task are removed off the main thread, so a short wait comes
		// before checking both are gone.
		Thread.sleep(300);
		assertFalse(file("song/1001").exists());
		assertNull(DownloadManager.getInstence().getAllDownloadTask());
	}

	@Test
	public void serverErrorShowsToastAndLeavesSongNotDownloaded() throws Exception {
		SongProduceActivity d = openDetail(openList(), 0);
		SongService.failCode = 500;
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> "连接失败，请检查您的网络".equals(AppHost.lastToast()), 10000));
		// The failed request leaves the button at 0% instead of going back to 下载.
		assertEquals("0%", button(d));
		assertFalse(file("song/1001").exists());
	}

	@Test
	public void queuedDownloadResumesAfterRestartWithRange() throws Exception {
		SongService.slowMs = 40;
		SongProduceActivity d = openDetail(openList(), 0);
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> percent(d) > 0, 10000));
		select(d, 1);
		click(d.downloadButton);
		// A second song clicked while the first still downloads is queued and shows 0%.
		assertEquals("0%", button(d));
		DownloadManager.getInstence().pauseAndSaveCurrDowningTask();
		Thread.sleep(300);
		// After the pause the partial file must be non-empty yet shorter than the source, proving
		// the restart resumes from saved bytes.
		long have = file("song/1001").length();
		assertTrue(have > 0 && have < served("1001.mp3").length);

		SongService.slowMs = 10;
		PkSongActivity list = openList();
		// After the restart both tasks are listed as waiting, the first with its saved percent
		// from 1 to 99.
		assertTrue(SongListTest.rows(list), SongListTest.rows(list).matches("小星星 李明 等待中[1-9]\\d?%\\|两只老虎 王刚 等待中0%"));
		SongProduceActivity r = openDetail(list, 0);
		assertTrue(button(r), percent(r) > 0);
		click(r.downloadButton);
		choose(0);
		select(r, 1);
		assertEquals("1002", r.currentSong.getSongId());
		assertTrue(AppHost.runUntil(() -> file("kr/1001.kr").exists(), 20000));
		Set<String> seen = new HashSet<>();
		assertTrue(AppHost.runUntil(() -> {
			seen.add(button(r));
			return "K歌".equals(button(r));
		}, 20000));
		assertTrue(seen.toString(), seen.stream().anyMatch(t -> t.matches("[1-9]\\d?%")));
		// The resumed file must equal the source exactly, and 1002's kr file shows the queued song
		// also finished.
		assertArrayEquals(served("1001.mp3"), stored("song/1001"));
		assertTrue(file("kr/1002.kr").exists());
	}

	@Test
	public void songInfoReadsBackItsLocalPathAndSource() {
		SongDownloadInfo song = new SongDownloadInfo();
		song.setLocalPath("song/1001");
		song.setMp3Url("1001.mp3");
		song.setOrgSongUrl("o_1001");
		assertEquals("song/1001", song.getLocalPath());
		assertEquals("1001.mp3", song.getMp3Url());
	}

	@Test
	public void wholeAnswerReplacesPartialSongAndTheDownloadThreadEnds() throws Exception {
		SongProduceActivity d = openDetail(openList(), 0);
		file("song").mkdirs();
		// A 1000-byte partial file is written first; noRange makes the server send the whole file
		// whatever range is asked.
		Files.write(file("song/1001").toPath(), Arrays.copyOf(served("1001.mp3"), 1000));
		SongService.noRange = true;
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> "K歌".equals(button(d)), 20000));
		// Equal bytes show the whole answer replaced the 1000 bytes; appending would leave the
		// file 1000 bytes too long.
		assertArrayEquals(served("1001.mp3"), stored("song/1001"));
		// The DownloadManager's handler thread must stop within 5 s once nothing is left to
		// download.
		Thread worker = ((Handler) SingHost.get(DownloadManager.getInstence(), "downHandler")).getLooper().getThread();
		assertTrue(AppHost.runUntil(() -> !worker.isAlive(), 5000));
	}
}
