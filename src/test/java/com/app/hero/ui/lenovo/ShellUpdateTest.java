/*
 * Tests the software update path: a fresh controller's update check, the UpdateSoftService
 * download, and the install prompt on the list screen. start() resets the controller singleton,
 * enters the app, joins the check thread and returns any update service it started. download()
 * runs that service and joins its download thread. signLikeInstalled() gives the archive and the
 * installed package certificates before prompt() builds the list screen. Tests cover a normal
 * offer, an offer that is not newer, the three-time limit on optional prompts, a forced update,
 * and resuming a broken download either with Range or from a whole answer.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.service.UpdateSoftService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.SongService;
import standin.UpdateService;

/** The software update after the hand-over: check, download with Range resume or a whole answer, install prompt. */
@RunWith(RobolectricTestRunner.class)
public class ShellUpdateTest {
	/**
	 * The reference APK that downloaded files are compared against byte for byte.
	 */
	static final File OFFERED = new File("stubs/data/update/heroOK.apk");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Clears the update folder override and the no-Range switch so each test starts from the
	 * defaults.
	 */
	@After
	public void dataBack() {
		UpdateService.dir = null;
		SongService.noRange = false;
	}

	/** A start: a new process's controller, made at the hand-over, whose update check is joined; returns the service it starts. */
	static Intent start() throws Exception {
		// Clearing the private singleton field makes enterApp() build a new controller, as a new
		// process would. updateDialogPending is set before it.
		Field f = MainMenuController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		AppHelper.updateDialogPending = true;
		AppHost.enterApp();
		// The check runs on its own thread; joining it means its result, and any service start it
		// makes, exist before the scan below.
		join("FetchUpdateInfoThread");
		Intent i;
		// Skips started services until UpdateSoftService, returning null when none was started, as
		// the not-newer test expects.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null && !i.getComponent().getClassName().equals(UpdateSoftService.class.getName())) {
		}
		return i;
	}

	/**
	 * Joins every live thread whose class simple name matches, then idles the main looper so
	 * results posted by that thread run. With no match it only idles.
	 */
	static void join(String thread) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals(thread)) {
				t.join();
			}
		}
		ShellTest.idle();
	}

	/** The folder of the update service: the offered APK and its update.properties. */
	void offer(String props) throws Exception {
		// Points the update service at the temporary folder, holding a copy of the APK and
		// properties whose first line names it.
		UpdateService.dir = tmp.getRoot();
		Files.copy(OFFERED.toPath(), new File(UpdateService.dir, "heroOK.apk").toPath());
		Files.write(new File(UpdateService.dir, "update.properties").toPath(), ("apk=heroOK.apk\n" + props).getBytes());
	}

	static File download(Intent service) throws Exception {
		assertEquals(UpdateSoftService.class.getName(), service.getComponent().getClassName());
		// Runs the service's start command (flags 0, start id 1) and waits for its download
		// thread; the file always lands at the same storage path.
		Robolectric.buildService(UpdateSoftService.class, service).create().startCommand(0, 1);
		join("ApkDownloadThread");
		return new File(FileUtils.getStoragePath() + "heroOK_lenovo/heroOK.apk");
	}

	/**
	 * The host's part: Robolectric parses an archive but cannot collect its certificates, and its
	 * installed app has none; the signer is read from the real APK by the JDK's jar verifier and the
	 * installed app is given the test key's certificate (shell-installed.cer).
	 */
	static void signLikeInstalled(File apk) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
		try (JarFile jar = new JarFile(apk); InputStream cert = ShellUpdateTest.class.getResourceAsStream("/shell-installed.cer")) {
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			// The entry must be read to its end before JarFile's verifier can report its
			// certificates. The first signer becomes the archive's signature.
			jar.getInputStream(entry).readAllBytes();
			info.signatures = new Signature[] {new Signature(entry.getCertificates()[0].getEncoded())};
			// The installed package gets the certificate from the test resource, and the archive
			// info is registered for the APK's path.
			shadowOf(pm).getInternalMutablePackageInfo(info.packageName).signatures = new Signature[] {new Signature(cert.readAllBytes())};
		}
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), info);
	}

	static Dialog prompt() throws Exception {
		// Counts dialogs shown before building the list screen, so only a dialog new to this
		// screen is returned, otherwise null.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(PkSongActivity.class, AppHost.nextStarted()).setup();
		ShellTest.idle();
		return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
	}

	static Dialog back(Dialog dialog) {
		// A full back press needs both key down and key up.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return dialog;
	}

	@Test
	public void updateOnTheStandInIsDownloadedAndOffered() throws Exception {
		File apk = download(start());
		// The downloaded file must equal the offered APK exactly before it is signed and prompted
		// for.
		assertArrayEquals(Files.readAllBytes(OFFERED.toPath()), Files.readAllBytes(apk.toPath()));
		signLikeInstalled(apk);
		Dialog dialog = prompt();
		assertEquals("发现新版本，是否开始更新？", SongListTest.text(dialog.getWindow().getDecorView(), R.id.dialog_message));
		dialog.findViewById(R.id.button_yes).performClick();
		Intent install = AppHost.nextStarted();
		// Yes starts an install view of the downloaded file with the package-archive MIME type,
		// and the process is killed.
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noUpdateWhenTheOfferedVersionIsNotNewer() throws Exception {
		// versionCode 1 is not newer, so no update service starts and the controller holds no
		// download task.
		offer("versionCode=1\nversionName=1.0\nupdateMode=0\n");
		assertNull(start());
		assertNull(MainMenuController.getInstance().downloadTask);
	}

	@Test
	public void optionalPromptComesAtMostThreeTimes() throws Exception {
		// After one download, each later start launches no service. The prompt appears on the
		// first three of four openings (i 0 to 2) and not on the fourth, and back dismisses it
		// each time.
		signLikeInstalled(download(start()));
		for (int i = 0; i < 4; i++) {
			assertNull(start());
			Dialog dialog = prompt();
			assertEquals(i < 3, dialog != null);
			if (dialog != null) {
				assertFalse(back(dialog).isShowing());
			}
		}
	}

	@Test
	public void forcedUpdateCannotBeCancelled() throws Exception {
		// updateMode 1 forces the update: back leaves the dialog showing, and its no button,
		// labelled for exiting, kills the process.
		offer("versionCode=2\nversionName=2.0\nupdateMode=1\n");
		signLikeInstalled(download(start()));
		Dialog dialog = prompt();
		assertTrue(back(dialog).isShowing());
		assertEquals("退出软件", SongListTest.text(dialog.getWindow().getDecorView(), R.id.button_no));
		dialog.findViewById(R.id.button_no).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Cuts the downloaded APK to its first 1000 bytes, as a broken download leaves it; returns the whole file. */
	static byte[] breakOff(File apk) throws IOException {
		byte[] whole = Files.readAllBytes(apk.toPath());
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(whole, 0, 1000);
		}
		return whole;
	}

	@Test
	public void brokenDownloadResumesWithRange() throws Exception {
		File apk = download(start());
		byte[] whole = breakOff(apk);
		// The second download must finish the 1000-byte partial file into the exact whole, with
		// nothing doubled or missing.
		File again = download(start());
		assertArrayEquals(whole, Files.readAllBytes(again.toPath()));
	}

	@Test
	public void wholeAnswerReplacesPartialApk() throws Exception {
		File apk = download(start());
		byte[] whole = breakOff(apk);
		// With noRange the server ignores the range and sends the whole file. The result must
		// still equal the original, so the partial bytes are replaced rather than appended to.
		SongService.noRange = true;
		assertArrayEquals(whole, Files.readAllBytes(download(start()).toPath()));
	}
}
