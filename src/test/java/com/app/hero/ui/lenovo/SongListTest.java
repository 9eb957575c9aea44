/*
 * Tests the song list screen, PkSongActivity, against SongService's answers: restart mimics a new
 * process by clearing the DownloadManager and SongListManager singletons, rerunning the app's
 * start-up and entering the app, and openList builds the list activity from the Intent that
 * start-up fires. Rows are flattened to "name singer state" text and compared as strings. A
 * failing server leaves the bundled list at version 1; a good answer gives version 2 with four
 * songs and the stored list files. endTest and the click and file helpers are shared with
 * SongDownloadTest.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.PacketCipher;
import com.app.hero.context.MyApplication;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.service.UpdateSongListService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.SongService;

/** The song list: rows by singer type, the list download, its fallback and the background refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongListTest {
	@After
	public void end() throws Exception {
		endTest();
	}

	/** The stand-in's switches back, the running download paused, the managers dropped. */
	static void endTest() throws Exception {
		SongService.failCode = 0;
		SongService.slowMs = 0;
		SongService.noRange = false;
		// The pause acts on the live manager, so it must run before dropManagers clears that
		// instance.
		DownloadManager.getInstence().pauseAndSaveCurrDowningTask();
		dropManagers();
	}

	static void dropManagers() throws Exception {
		for (Class<?> c : new Class<?>[] {SongListManager.class, DownloadManager.class}) {
			// Clears each class's private static "instance" field so the next getInstance builds a
			// new manager; renaming that field makes getDeclaredField throw.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** A new process: the managers dropped, MyApplication's start-up call, the app entered behind the licence check. */
	static void restart() throws Exception {
		dropManagers();
		AppHost.prepare();
		DownloadManager.getInstence().updateTaskByState();
		AppHost.enterApp();
	}

	static PkSongActivity openList() throws Exception {
		restart();
		PkSongActivity a = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup().get();
		// The wait's result isn't asserted; a list that never fills leaves rows empty and the
		// test's own row checks fail.
		AppHost.runUntil(() -> rows(a).length() > 0, 5000);
		return a;
	}

	/** "name singer state" of each row shown, joined by '|'. */
	static String rows(PkSongActivity a) {
		StringBuilder s = new StringBuilder();
		ListView list = a.getListView();
		// Only rows laid out on screen are read, not the whole adapter, e.g. "小星星 李明 未下载|两只老虎 王刚
		// 未下载".
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(i > 0 ? "|" : "").append(text(row, R.id.title)).append(' ').append(text(row, R.id.singer)).append(' ').append(text(row, R.id.state));
		}
		return s.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screens ignore a click within 500 ms (wall clock) of the one before. */
	static void click(View v) throws InterruptedException {
		// The 500 ms sleep puts this click past the guard window of the one before; the idle calls
		// run pending posts before it and its own posts after it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shown(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.songIcon)).getDrawable();
		// Gives null until the icon is a bitmap; Bitmap.sameAs(null) is false, so waiters keep
		// polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static File file(String name) {
		return new File(FileUtils.getStoragePath() + "heroOK_lenovo/" + name);
	}

	@Test
	public void singerButtonsSwitchRows() throws Exception {
		PkSongActivity a = openList();
		assertEquals("小星星 李明 未下载|两只老虎 王刚 未下载", rows(a));
		Bitmap icon = BitmapFactory.decodeFile("stubs/data/songs/1002.png");
		// Waits until the second row's icon equals the served 1002.png.
		assertTrue(AppHost.runUntil(() -> icon.sameAs(shown(a.getListView().getChildAt(1))), 5000));
		click(a.findViewById(R.id.womanSinger));
		AppHost.runUntil(() -> rows(a).startsWith("欢乐颂"), 5000);
		assertEquals("欢乐颂 张丽 未下载|茉莉花 陈静 未下载", rows(a));
	}

	@Test
	public void listDownloadStoresListAndBaseUrls() throws Exception {
		restart();
		// restart alone fetches the list: songlist_new of at least 1000 bytes, version 2, four
		// songs, and hero_ok_dt decrypting to the base URLs joined by '&'.
		assertTrue(file("songlist_new").length() >= 1000);
		assertEquals(2, AppHelper.songListVersion);
		assertEquals(4, SongListManager.getInstance().getSongListSize());
		assertEquals(String.join("&", SongService.BASES),
				new String(PacketCipher.getInstance().decrypt(FileUtils.readInternalFile("hero_ok_dt")), "UTF-8"));
	}

	@Test
	public void unreachableListFallsBackToBundledList() throws Exception {
		// Set before openList so the list request fails; the bundled list still gives the same two
		// rows, at version 1, with neither stored file written.
		SongService.failCode = 503;
		PkSongActivity a = openList();
		assertEquals("小星星 李明 未下载|两只老虎 王刚 未下载", rows(a));
		assertEquals(1, AppHelper.songListVersion);
		assertFalse(file("songlist_new").exists());
		assertFalse(new File(MyApplication.getInstance().getFilesDir(), "hero_ok_dt").exists());
		assertNull(FileUtils.readInternalFile("hero_ok_dt"));
	}

	@Test
	public void refreshServiceReplacesList() throws Exception {
		SongService.failCode = 503;
		PkSongActivity list = openList();
		ArrayList before = SongListManager.getInstance().getSongList();
		assertEquals(1, AppHelper.songListVersion);
		SongService.failCode = 0;
		SongProduceActivity d = SongDownloadTest.openDetail(list, 0);
		// Song 1001 is downloaded first so the replaced list can be checked to keep its downloaded
		// state.
		click(d.downloadButton);
		assertTrue(AppHost.runUntil(() -> "K歌".equals(SongDownloadTest.button(d)), 20000));
		Robolectric.buildService(UpdateSongListService.class).create().startCommand(0, 1);
		// The service stops itself when its refresh is done; waiting for that stop ensures the new
		// list is in place before it is read.
		assertTrue(AppHost.runUntil(() -> shadowOf(MyApplication.getInstance()).getNextStoppedService() != null, 10000));
		// The server fails again so nothing later can fetch the list; what follows sees only what
		// the service stored.
		SongService.failCode = 503;
		ArrayList after = SongListManager.getInstance().getSongList();
		assertNotSame(before, after);
		assertEquals(4, after.size());
		assertEquals(2, AppHelper.songListVersion);
		assertTrue(file("songlist_new").length() >= 1000);
		PkSongActivity shown = Robolectric.buildActivity(PkSongActivity.class).setup().get();
		AppHost.runUntil(() -> rows(shown).length() > 0, 5000);
		// A new list screen must still show 1001 as downloaded after the list was replaced.
		assertTrue(rows(shown), rows(shown).startsWith("小星星 李明 已下载|"));
	}
}
