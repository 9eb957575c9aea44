/*
 * Tests the app shell screens under Robolectric: tab switching, the badge that counts queued
 * takes, the more-songs download dialog, the options menu's about and help pages, and the exit
 * confirm. Screens are chained by building each next activity from the intent the previous one
 * started. Tab selection is read from the resource id its background drawable came from. The exit
 * test starts a slowed song download first, then checks the process kill, the saved log
 * preferences, stopped services, finished activities and that the download remains listed as
 * waiting.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.hero.log.SharedPreferencesTool;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.service.UpdateSoftService;
import com.app.hero.service.UpdateSongListService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.SongService;

/** The app shell: tab bar, more songs, contest rules, help and about, exit. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * Restores the song service delay even when a test fails before its own reset.
	 */
	@After
	public void reset() {
		SongService.slowMs = 0;
	}

	/**
	 * Returns the drawable resource the view's background was created from; the *_f drawables mark
	 * the selected tab.
	 */
	static int mark(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsOpenTheirScreensAndTheBadgeCountsQueuedTakes() throws Exception {
		AppHost.enterApp();
		// nanoTime makes the take name unique, so it is not confused with queued takes from other
		// tests. The count read afterwards includes it.
		String take = "shell" + System.nanoTime();
		RecordManager.getInstance().insertItemToQueueAndDB(take);
		int queued = RecordManager.getInstance().getOnOrWaitShareOverRecordSize();
		// The list screen is built from the intent that entering the app started.
		Activity a = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup().get();
		TextView badge = a.findViewById(R.id.my_record_tip);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("" + queued, badge.getText().toString());
		assertEquals(R.drawable.pk_song_btn_f, mark(a, R.id.pkSongBtn));
		int[] tabs = {R.id.morePkSongBtn, R.id.pkSongExplainBtn, R.id.my_record, R.id.pkSongBtn};
		int[] marks = {R.drawable.more_song_btn_f, R.drawable.pk_explain_btn_f, R.drawable.my_record_btn_f, R.drawable.pk_song_btn_f};
		Class<?>[] screens = {MorePkSongActivity.class, PKExplainActivity.class, MyRecordSongActivity.class, PkSongActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			// Tabs are driven by an ACTION_UP touch rather than performClick.
			a.findViewById(tabs[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			// Each tab finishes the current screen and starts the next. The loop rebuilds from
			// that intent, so its last pass returns to PkSongActivity.
			assertTrue(a.isFinishing());
			Intent next = AppHost.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertEquals(marks[i], mark(a, tabs[i]));
			if (a instanceof PKExplainActivity) {
				assertEquals("大赛说明", SongListTest.text(a.getWindow().getDecorView(), R.id.title));
			}
		}
		// Cancelling the test's take (share type 3) hides the badge only when it was the sole
		// queued take. With queued == 1 the badge must be GONE, otherwise still visible.
		RecordManager.getInstance().cancelShareWeibo(take, 3);
		idle();
		assertEquals(queued == 1 ? View.GONE : View.VISIBLE, a.findViewById(R.id.my_record_tip).getVisibility());
	}

	@Test
	public void moreSongsButtonOpensTheDownloadLink() throws Exception {
		AppHost.enterApp();
		MorePkSongActivity a = Robolectric.buildActivity(MorePkSongActivity.class).setup().get();
		a.findViewById(R.id.moreKsongBtn).performClick();
		// The yes button of the download dialog must start a VIEW intent for the download address.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("是否下载K歌达人完整版?", SongListTest.text(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.button_yes).performClick();
		Intent view = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/tmp/ksong.apk", view.getDataString());
	}

	@Test
	public void menuOpensAboutAndHelp() throws Exception {
		AppHost.enterApp();
		Activity a = Robolectric.buildActivity(PKExplainActivity.class).setup().get();
		int[] items = {R.id.icon4, R.id.icon5};
		int[] titles = {R.string.about, R.string.help};
		int[] pages = {R.drawable.about, R.drawable.help};
		for (int i = 0; i < items.length; i++) {
			// The PopupMenu serves only as a Menu that the activity's onCreateOptionsMenu can
			// fill.
			Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
			a.onCreateOptionsMenu(menu);
			// Selects the item by id as the menu would. The started HelpActivity must show that
			// item's title and page drawable.
			menu.performIdentifierAction(items[i], 0);
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, AppHost.nextStarted()).setup().get();
			assertEquals(a.getString(titles[i]), SongListTest.text(help.getWindow().getDecorView(), R.id.title));
			assertEquals(pages[i], mark(help, R.id.img));
		}
	}

	@Test
	public void exitKeepsTheDownloadSavesTheLogsStopsTheServicesAndFinishesEveryActivity() throws Exception {
		// A 100 ms delay in the song service keeps the download running while the exit is made.
		SongService.slowMs = 100;
		PkSongActivity list = SongListTest.openList();
		SongProduceActivity detail = SongDownloadTest.openDetail(list, 0);
		SongListTest.click(detail.downloadButton);
		// Exits only after the download reports progress above zero.
		assertTrue(AppHost.runUntil(() -> SongDownloadTest.percent(detail) > 0, 10000));
		Activity rules = Robolectric.buildActivity(PKExplainActivity.class).setup().get();
		// Back on the rules screen opens the exit confirmation rather than just closing that
		// screen.
		rules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("您确定要退出软件吗？", SongListTest.text(dialog, R.id.dialog_message));
		dialog.findViewById(R.id.button_yes).performClick();
		assertTrue(AppHost.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 10000));
		// A leading ";" lets the first saved entry match the same ";N&" pattern as the others.
		// Entries starting "1&" and "2&" must both be present.
		String logs = ";" + SharedPreferencesTool.getString(SharedPreferencesTool.RECORD_LOG_CONTENT_KEY, "");
		assertTrue(logs, logs.contains(";1&") && logs.contains(";2&"));
		assertTrue(SharedPreferencesTool.getString(SharedPreferencesTool.General_DATA_COUNT_KEY, null) != null);
		assertTrue(list.isFinishing() && detail.isFinishing() && rules.isFinishing());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Set<String> stopped = new HashSet<>();
		// Drains every service stop Robolectric recorded; both update services must be among them.
		for (Intent i; (i = app.getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.containsAll(Arrays.asList(UpdateSoftService.class.getName(), UpdateSongListService.class.getName())));
		SongService.slowMs = 0;
		// After the delay is cleared, a fresh list must show the song still waiting with a percent
		// from 1 to 99, so exit kept the partial download.
		String rows = SongListTest.rows(SongListTest.openList());
		assertTrue(rows, rows.matches("小星星 \\S+ 等待中[1-9]\\d?%.*"));
	}
}
