/*
 * Tests the my-records list by building real take files (a one-second WAV, three binary score
 * logs, the lyric) and a RecordManager row, then opening MyRecordSongActivity. Each test first
 * clears earlier rows, then checks ordering and displayed fields, the row menu's play and
 * sing-again paths, deletion of rows and files, and text truncation. Clicks go through helpers
 * that wait out the screens' wall-clock 500 ms guards and idle the main looper so dialogs and rows
 * exist before they are read.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.file.FileUtils;
import com.app.file.TextMeasure;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.prefs.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My records (tab 2): the saved takes listed, the row menu's play / sing again, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {
	/**
	 * Counts takes made so far, and each take is shifted one more second into the past. Two takes
	 * made in the same second therefore still get different second-resolution record names.
	 */
	static int takes;

	/** A take as a finished singing leaves it: WAV, three score logs, a record_new row. */
	static TrackInfo take(String songId, String name, int score, long agoMs, boolean goodLogs) throws Exception {
		// For example, the third take (takes == 2) with agoMs 0 is dated now minus 2000 ms.
		Date when = new Date(System.currentTimeMillis() - agoMs - 1000L * takes++);
		// The record name is the song id followed by the yyyyMMddHHmmss time, which is why
		// distinct seconds matter.
		String recName = songId + new SimpleDateFormat("yyyyMMddHHmmss").format(when);
		String base = FileUtils.getStoragePath() + "heroOK_lenovo/record/" + recName;
		// The header is 44 bytes and the data 32000 bytes: 16000 mono 16-bit samples at 16000 Hz,
		// a byte rate of 32000 and block align 2, so exactly one second. This matches the record
		// length "00分01秒" set below.
		ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(32000);
		// A 440 Hz sine at amplitude 8000 fills the data chunk.
		for (int i = 0; i < 16000; i++) wav.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)));
		write(base, wav);
		// Each log holds 30 records of 8, 8 and 5 bytes respectively. Each record is a 4-byte time
		// followed by a score byte, with the rest of the record left as zero padding.
		int[] sizes = { 8, 8, 5 };
		String[] logs = { "_temptone", "_temptotalscore", "_tempwordscore" };
		for (int k = 0; k < 3; k++) {
			ByteBuffer log = ByteBuffer.allocate(10 + 30 * sizes[k]).order(ByteOrder.LITTLE_ENDIAN);
			// The 10-byte header is a short of -1, an int length (30 × record size when goodLogs
			// is true, otherwise 99) and an int 0.
			log.putShort((short) -1).putInt(goodLogs ? 30 * sizes[k] : 99).putInt(0);
			// Record i has time 1000 + 30·i ms. Its position then jumps to the next record's
			// start, so for size 8, record 2 begins at byte 10 + 16 = 26 with time 1060.
			for (int i = 0; i < 30; i++) log.putInt(1000 + 30 * i).put((byte) score).position(10 + sizes[k] * (i + 1));
			write(base + logs[k], log);
		}
		// REPLACE_EXISTING lets the same song's lyric be copied again when a later take or test
		// uses that id.
		Files.copy(new File("stubs/data/songs/" + songId + ".lrc").toPath(), new File(FileUtils.getStoragePath() + "heroOK_lenovo/lrc/" + songId + ".lrc").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		TrackInfo t = new TrackInfo();
		t.setSongId(songId);
		t.setSongName(name);
		t.setSinger("李明");
		t.setSongIndex("1");
		t.setRecordName(recName);
		t.setAuthor("小红");
		t.setScore(score);
		t.setRecordLength("00分01秒");
		// Date and time come from the same shifted instant. The list shows the time for the newest
		// take and the date for the two-day-old one, as the first test asserts.
		t.setDate(new SimpleDateFormat("MM月dd日").format(when));
		t.setTime(new SimpleDateFormat("HH:mm").format(when));
		t.setSingOverState(1);
		RecordManager.getInstance().insert(t);
		return t;
	}

	/**
	 * array() writes the whole allocated buffer regardless of position, so any bytes never put
	 * remain zeros in the file.
	 */
	static void write(String path, ByteBuffer b) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b.array());
		}
	}

	/** Enters the app with no takes left from another test. */
	static void enter() throws Exception {
		// Iterates over a copy because rows are deleted during the loop, and a null list is
		// treated as empty. Each row's share entry is cancelled before the row is deleted.
		AppHost.enterApp();
		ArrayList old = RecordManager.getInstance().getRecordListByTime();
		for (Object o : old == null ? new ArrayList() : new ArrayList(old)) {
			TrackInfo t = (TrackInfo) o;
			RecordManager.getInstance().cancelShareWeibo(t.getRecordName(), t.getShareType());
			RecordManager.getInstance().delete(t.getRecordName());
		}
		while (AppHost.nextStarted() != null) ;
	}

	static MyRecordSongActivity open(int rows) throws Exception {
		MyRecordSongActivity a = Robolectric.buildActivity(MyRecordSongActivity.class).setup().get();
		// Waits until the adapter is set and exactly rows children are laid out, with 10000 as the
		// limit.
		assertTrue(AppHost.runUntil(() -> a.recordAdapter != null && a.getListView().getChildCount() == rows, 10000));
		return a;
	}

	static String text(MyRecordSongActivity a, int row, int id) {
		// Idles the main looper first so pending binding or layout has run before the row's view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.getListView().getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Lets the screens' 500 ms click guards pass (they read the wall clock). */
	static void tick() throws InterruptedException {
		// 550 ms exceeds the 500 ms guard, and the looper is idled afterwards so the click is
		// handled.
		Thread.sleep(550);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row's menu item (播放 0, 删除 1, 重新K歌 2) or the button of the dialog it opens. */
	static void menu(MyRecordSongActivity a, int row, int item) throws Exception {
		tick();
		// The row click opens a dialog whose own list view holds the menu items; the item index
		// picks the action.
		a.getListView().performItemClick(null, row, row);
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		items.performItemClick(null, item, item);
	}

	static void button(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedTakesAreListedNewestFirstWithTheirFields() throws Exception {
		enter();
		// The older take is two days back and inserted first, yet it must appear second: the list
		// is newest first.
		TrackInfo older = take("1002", "两只老虎", 72, 2 * 86400000L, true);
		TrackInfo newer = take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity a = open(2);
		assertEquals("85分", text(a, 0, R.id.recordScore));
		assertEquals("小星星", text(a, 0, R.id.title));
		assertEquals(newer.getTime(), text(a, 0, R.id.time));
		assertEquals("小红", text(a, 0, R.id.author));
		// The screen wraps the stored length in parentheses.
		assertEquals("(00分01秒)", text(a, 0, R.id.recordLength));
		assertEquals(View.VISIBLE, a.getListView().getChildAt(0).findViewById(R.id.shareWeibo).getVisibility());
		assertEquals("两只老虎", text(a, 1, R.id.title));
		assertEquals(older.getDate(), text(a, 1, R.id.time));
	}

	@Test
	public void rowMenuPlaysTheTakeAndSingsAgainAfterTheEarphoneTip() throws Exception {
		enter();
		TrackInfo t = take("1001", "小星星", 85, 0, true);
		// Puts the song's mp3 file into the song folder before the screen opens.
		Files.copy(new File("stubs/data/songs/1001.mp3").toPath(), new File(FileUtils.getStoragePath() + "heroOK_lenovo/song/1001.mp3").toPath());
		MyRecordSongActivity a = open(1);
		menu(a, 0, 0);
		Intent play = AppHost.nextStarted();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// Play (item 0) starts PlayActivity with playMode 2 and the take passed as recordData.
		assertEquals(2, play.getIntExtra("playMode", 0));
		assertEquals(t.getRecordName(), ((TrackInfo) play.getSerializableExtra("recordData")).getRecordName());
		// Sing again (item 2) with no earphone answer stored starts nothing, only a tip dialog.
		// Its no button then starts mode 3 and stores "yes" under ear_key, so the second
		// sing-again starts at once.
		menu(a, 0, 2);
		assertNull(AppHost.nextStarted());
		button(R.id.button_no);
		assertEquals(3, AppHost.nextStarted().getIntExtra("playMode", 0));
		assertEquals("yes", PreferenceHelper.getString(a, "ear_key"));
		menu(a, 0, 2);
		assertEquals(3, AppHost.nextStarted().getIntExtra("playMode", 0));
	}

	@Test
	public void deleteRemovesTheRowAndItsFiles() throws Exception {
		enter();
		TrackInfo t = take("1001", "小星星", 85, 0, true);
		MyRecordSongActivity a = open(1);
		menu(a, 0, 1);
		button(R.id.button_yes);
		// Deletion confirmed with the yes button ends with the empty view shown, no list children
		// and a null list from RecordManager.
		assertTrue(AppHost.runUntil(() -> a.noSongView.getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, a.getListView().getChildCount());
		assertNull(RecordManager.getInstance().getRecordListByTime());
		// Both the WAV and one of its score logs must be gone from the record folder.
		assertFalse(new File(FileUtils.getStoragePath() + "heroOK_lenovo/record/" + t.getRecordName()).exists());
		assertFalse(new File(FileUtils.getStoragePath() + "heroOK_lenovo/record/" + t.getRecordName() + "_temptone").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void namesAreCutOnlyWhereTheyDoNotFit() {
		// NATIVE graphics mode gives real glyph widths, so the exact width fits the name whole.
		// One pixel less cuts it to two characters plus "...", and an empty name stays empty.
		int width = TextMeasure.measureTextWidth("小星星", 20f);
		assertEquals("小星星", TextMeasure.truncateText("小星星", 20f, width, "..."));
		assertEquals("小星...", TextMeasure.truncateText("小星星", 20f, width - 1, "..."));
		assertEquals("", TextMeasure.truncateText("", 20f, width, "..."));
	}
}
