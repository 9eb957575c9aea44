/*
 * Launches MainActivity through Robolectric's full create-to-resume setup on a small hdpi screen
 * and saves a screenshot. It then waits until the activity finishes or starts another activity,
 * prints what happened and asserts that start-up stops with the expected toast and no activity
 * opened.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity launched as Android would; prints where the app went. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startEndsOnLicenceRefusal() throws Exception {
		AppHost.prepare();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		AppHost.savePng(activity, "start-MainActivity");
		Intent[] opened = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls, since lambdas capture
		// only effectively final locals. Because || short-circuits, nextStarted is not polled once
		// the activity is finishing, so the final assertion polls it once more.
		AppHost.runUntil(() -> activity.isFinishing() || (opened[0] = AppHost.nextStarted()) != null, 30000);
		String toast = AppHost.lastToast();
		System.out.println("START: toast=" + toast + ", opened=" + (opened[0] == null ? "none" : opened[0].getComponent().getClassName())
				+ ", MainActivity finished=" + activity.isFinishing());
		assertEquals("服务器已失效，无法启动程序！", toast);
		assertTrue(activity.isFinishing());
		assertNull(opened[0]);
		assertNull(AppHost.nextStarted());
	}
}
