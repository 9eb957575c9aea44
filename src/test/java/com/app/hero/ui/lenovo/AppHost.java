package com.app.hero.ui.lenovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.model.manager.SongListManager;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The host's part of the start and the tests: the stand-in server, storage, looper, screens. */
public final class AppHost {
	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		return server;
	}

	/** A device's storage: mounted, with room. */
	public static void prepare() throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/**
	 * Tests begin behind the licence check: MainActivity is created without its start (the check
	 * is not run), the host does the loading that StartupThread does once the check has passed,
	 * with the contest info of the stand-in's settings, then hands over (MainActivityHandler 1).
	 */
	public static MainActivity enterApp() throws Exception {
		prepare();
		StandInServer server = server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		AppHelper.isContestOver = "0".equals(server.settings.getProperty("state"));
		AppHelper.isDownloadEnabled = "1".equals(server.settings.getProperty("download"));
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		TypedValue value = new TypedValue();
		main.getResources().openRawResource(R.drawable.ball, value);
		ScreenAdapter.screenWidth = dm.widthPixels;
		ScreenAdapter.screenHeight = dm.heightPixels;
		ScreenAdapter.initScreen();
		ScreenAdapter.density = value.density;
		for (String folder : AppHelper.FOLDER_NAMES) {
			FileUtils.createFolder(folder);
		}
		SongListManager.getInstance().getSongList();
		MainActivity.recordStartup();
		DownloadManager.getInstence().getAllDownloadTask();
		RecordManager.getInstance().getRecordListByTime();
		main.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the main looper until the condition holds or the timeout passes. */
	public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.info)).getText().toString();
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Draws the activity's window into target/<name>.png. */
	public static void savePng(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
