/*
 * Tests the login screen under Robolectric with the user name and password placed in preferences
 * before it opens. A known account leads to ShareWeiboActivity being started with that name and
 * the screen finishing. The two link buttons start an http view intent once a browser activity is
 * registered. A wrong password and then a missing network each show their own toast, and neither
 * starts another screen.
 */
package com.app.hero.ui.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.app.hero.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account login screen against the stand-in's account check (https through CONNECT). */
@RunWith(RobolectricTestRunner.class)
public class LoginWeiboTest {
	/**
	 * Preferences are written before the activity is built, so its creation can read them into the
	 * two fields, as the first test checks. AppHost.prepare() runs first because it comes before
	 * anything touches the application context.
	 */
	private static LoginWeiboActivity open(String user, String password) throws Exception {
		AppHost.prepare();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceHelper.putString(app, "userName", user);
		PreferenceHelper.putString(app, "password", password);
		return Robolectric.buildActivity(LoginWeiboActivity.class, new Intent(app, LoginWeiboActivity.class)).setup().get();
	}

	@Test
	public void knownAccountLogsInAndOpensShare() throws Exception {
		LoginWeiboActivity a = open("reader", "secret1");
		assertEquals("reader", ((EditText) a.findViewById(R.id.userName)).getText().toString());
		assertEquals("secret1", ((EditText) a.findViewById(R.id.password)).getText().toString());
		// The check box is clicked before login, and the password is then read back from
		// preferences once the next screen has started.
		a.findViewById(R.id.checkBox).performClick();
		a.findViewById(R.id.loginButton).performClick();
		// A one-element array lets the lambda keep the intent it polled, since a lambda can
		// capture only effectively final locals.
		Intent[] next = new Intent[1];
		// Polls until some activity start is recorded, with 20000 as the limit; that intent is
		// then checked for its target class and extra.
		assertTrue(AppHost.runUntil(() -> (next[0] = AppHost.nextStarted()) != null, 20000));
		assertEquals(ShareWeiboActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("reader", next[0].getStringExtra("username"));
		assertEquals("secret1", PreferenceHelper.getString(a, "password"));
		assertTrue(a.isFinishing());
	}

	/** The forgotten-password and register links open the device's browser where the stock one is missing. */
	@Test
	public void linksOpenTheBrowserThere() throws Exception {
		LoginWeiboActivity a = open("reader", "secret1");
		// With checkActivities(true), Robolectric fails a start whose intent no activity resolves.
		// The browser component and its http VIEW filter below are therefore what let the link
		// clicks go through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, web);
		// Each id is clicked in turn and nextStarted() is taken once per click, so each assertion
		// sees the intent from that click only.
		for (int id : new int[] { R.id.forgetPassword, R.id.register }) {
			a.findViewById(id).performClick();
			assertEquals("http", AppHost.nextStarted().getData().getScheme());
		}
	}

	@Test
	public void wrongPasswordFailsAndNoNetworkIsReported() throws Exception {
		LoginWeiboActivity a = open("reader", "secret2");
		a.findViewById(R.id.loginButton).performClick();
		// The first click uses the wrong stored password and waits for the failure toast text.
		assertTrue(AppHost.runUntil(() -> "登录失败".equals(AppHost.lastToast()), 20000));
		// Clearing the active network makes the second click take the no-connection branch, which
		// shows a different toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.loginButton).performClick();
		assertTrue(AppHost.runUntil(() -> "网络连接错误".equals(AppHost.lastToast()), 20000));
		// Neither failed attempt may have started an activity.
		assertNull(AppHost.nextStarted());
	}
}
