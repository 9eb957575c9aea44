package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.app.hero.log.LogActionInfo;
import com.app.hero.log.LogActionManager;
import com.app.hero.log.SystemInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LogService;

/** Usage logs: kept at exit, restored and uploaded to the log service at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LogActionTest {
	private final List<LogActionInfo> queue = LogActionManager.getInstance().getLogActionList();

	@Before
	public void freshProcess() {
		// Both lists are static and outlive a single test, so each test starts with them empty.
		queue.clear();
		LogService.entries.clear();
	}

	/** The process ends: what only lived in memory is gone. */
	private void restart() {
		// Only memory is cleared; what saveAllLogAction stored stays for the next enterApp to
		// restore.
		queue.clear();
		LogService.entries.clear();
	}

	/** Forgets the network mode and model SystemInfo keeps, as a new process would. */
	private static void forgetDevice() throws Exception {
		// Both fields are private statics, reached by reflection and set with a null target.
		Field mode = SystemInfo.class.getDeclaredField("netWorkingMode");
		mode.setAccessible(true);
		mode.setInt(null, -100);
		Field model = SystemInfo.class.getDeclaredField("SystemModel");
		model.setAccessible(true);
		model.set(null, null);
	}

	private static List<String[]> received(String type) {
		List<String[]> got = new ArrayList<String[]>();
		// Read under the list's lock, since uploads can add to it while the test thread scans.
		synchronized (LogService.entries) {
			for (String[] e : LogService.entries) {
				if (e[0].equals(type)) {
					got.add(e);
				}
			}
		}
		return got;
	}

	@Test
	public void countersOfOneSessionAreUploadedAtTheNextStart() throws Exception {
		AppHost.enterApp();
		assertTrue(AppHost.runUntil(() -> received("13").size() == 1, 20000));
		// The use count is the first '|' field of the type 13 entry.
		String useCount = received("13").get(0)[1].split("\\|")[0];
		PkSongActivity a = Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		assertTrue(AppHost.runUntil(() -> a.isFinishing(), 20000));

		restart();
		AppHost.enterApp();
		// At the second start, the saved session arrives as types 1 and 2 alongside a new type 13.
		assertTrue(AppHost.runUntil(() -> received("13").size() == 1 && received("1").size() == 1 && received("2").size() == 1, 20000));
		String[] general = received("1").get(0)[1].split("\\|");
		assertEquals(13, general.length);
		assertEquals(useCount, general[0]);
		assertEquals(20, received("2").get(0)[1].split("\\|").length);
		// Type 1 carries the first session's use count, and the new type 13 has raised it by one.
		assertEquals(Integer.parseInt(useCount) + 1, Integer.parseInt(received("13").get(0)[1].split("\\|")[0]));
	}

	@Test
	public void failedUploadKeepsTheEntriesForTheTenMinuteRound() throws Exception {
		AppHost.prepare();
		LogActionManager.getInstance().createDeleteRecordLogAction("1001|song|singer|80");
		LogActionManager.getInstance().saveAllLogAction();
		restart();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the start's upload fails; the old NetworkInfo is kept so it can
		// be restored before the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.enterApp();
		assertTrue(AppHost.runUntil(() -> queue.size() == 2, 20000));
		assertEquals("1001|song|singer|80", queue.get(0).getContent());
		assertEquals(0, LogService.entries.size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Runs the ten-minute retry round without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(AppHost.runUntil(() -> queue.isEmpty() && received("9").size() == 1, 20000));
		assertEquals("1001|song|singer|80", received("9").get(0)[1]);
	}

	@Test
	public void moreThanTwoHundredEntriesKeepTheNewest() throws Exception {
		AppHost.prepare();
		// 250 entries against a limit of 200: the oldest 50, numbered 0 to 49, are dropped and the
		// rest keep their order.
		for (int i = 0; i < 250; i++) {
			LogActionManager.getInstance().createDeleteRecordLogAction(i + "|song|singer|80");
		}
		LogActionManager.getInstance().saveAllLogAction();
		restart();
		AppHost.enterApp();
		assertTrue(AppHost.runUntil(() -> received("13").size() == 1, 20000));
		List<String[]> kept = received("9");
		assertEquals(200, kept.size());
		assertEquals("50|song|singer|80", kept.get(0)[1]);
		assertEquals("249|song|singer|80", kept.get(199)[1]);
	}

	@Test
	public void anEntryLoggedWhileTheLastEntriesAreSentStaysQueued() throws Exception {
		AppHost.enterApp();
		assertTrue(AppHost.runUntil(() -> received("13").size() == 1, 20000));
		LogActionManager.getInstance().createDeleteRecordLogAction("1001|song|singer|80");
		// The gate holds the upload of 1001 after the service has recorded it, so 1002 is logged
		// while that upload is still in flight.
		LogService.gate = new CountDownLatch(1);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
			assertTrue(AppHost.runUntil(() -> received("9").size() == 1, 20000));
			LogActionManager.getInstance().createDeleteRecordLogAction("1002|song|singer|80");
		} finally {
			LogService.gate.countDown();
			// Set back to null so later uploads do not wait.
			LogService.gate = null;
		}
		assertTrue(AppHost.runUntil(() -> queue.size() < 2, 20000));
		// Only 1001 leaves the queue when its upload finishes; 1002 waits for the next round.
		assertEquals(1, queue.size());
		assertEquals("1002|song|singer|80", queue.get(0).getContent());
	}

	@Test
	public void aPhoneOnWifiWithALocalModelNameIsLogged() throws Exception {
		AppHost.prepare();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setExtraInfo("\"HomeNet\"");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowBuild.setModel("索爱LT18i");
		// SystemInfo keeps mode and model once read, so they are forgotten before this start and
		// again after it, so that later tests read them afresh.
		forgetDevice();
		try {
			AppHost.enterApp();
			assertTrue(AppHost.runUntil(() -> received("13").size() == 1, 20000));
			assertEquals(1, LogService.netMode);
		} finally {
			forgetDevice();
		}
	}
}
