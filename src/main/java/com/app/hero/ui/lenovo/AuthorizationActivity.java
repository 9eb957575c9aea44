/*
 * Screen that hosts the authorization web page. onCreate reads the chosen city from the intent and
 * resets the WebView's cache and cookies. It then installs an OAuthWebViewClient, shows a progress
 * dialog and runs LoadAuthorizeUrlTask on a background thread. webView, authUrl and city are
 * package-visible, and both helpers are given this activity.
 */
package com.app.hero.ui.lenovo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 授权页面
 */
public class AuthorizationActivity extends Activity {

	private ProgressDialog loadingDialog = null;

	WebView webView = null;
	String authUrl = null;
	String city = null;

	private Runnable loadTask = new LoadAuthorizeUrlTask(this);

	//显示进度框
	final void showLoading() {
		// Does nothing when the dialog is gone or already showing, so repeated calls are harmless.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	//隐藏进度框
	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authorization_ui);
		//加载该应用选择的城市
		Intent intent = getIntent();
		city = intent.getStringExtra("BUNDLE_KEY_CITY");

		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("正在请求,请稍候...");
		}

		// 获取页面控件
		webView = (WebView) findViewById(R.id.authorizationView);

		// 清除页面缓存
		webView.clearCache(true);
		// 清除登录 cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing every cookie means no earlier sign-in session carries into the page.
		cookieManager.removeAllCookie();

		// 设置 WebView
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// 设置页面加载回调
		webView.setWebViewClient(new OAuthWebViewClient(this));
		//开启任务获取url地址
		showLoading();
		new Thread(loadTask).start();

		System.out.println("______________________________AuthorizationActivity create over");
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		// Nulled so that any later showLoading or hideLoading call does nothing.
		loadingDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and reaches the activity only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
