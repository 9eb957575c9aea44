/*
 * Keeps the authorization pages inside the WebView and watches page starts for the callback URL,
 * then forwards the full callback URL and the activity's city to ShareWeiboActivity.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.hero.weibosdk.ConfigUtil;

final class OAuthWebViewClient extends WebViewClient
{
	private AuthorizationActivity activity;
	/**
	 * Counts callback hits; only the first one, seen while this is zero, is acted on.
	 */
	private int startCount = 0;

	OAuthWebViewClient(AuthorizationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		System.out.println("**********************onPageFinished");
		activity.hideLoading();

		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);

		System.out.println("**********************onPageStarted");

		if (url.contains(ConfigUtil.callBackUrl) && startCount == 0)
		{
			activity.showLoading();
			// Incremented before the launch, so a later page start matching the callback URL is
			// ignored.
			startCount++;

			// 保证此回调只会被执行一次

			Intent i = new Intent(activity, ShareWeiboActivity.class);
			i.putExtra("oauth_verifier_url", url);
			i.putExtra("BUNDLE_KEY_CITY", activity.city);
			activity.startActivity(i);

			activity.finish();
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		System.out.println("**********************shouldOverrideUrlLoading");

		// Every URL is loaded into this same WebView and true is returned, so no outside browser
		// takes over.
		view.loadUrl(url);

		return true;
	}
}
