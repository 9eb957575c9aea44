/*
 * Clears the OAuth helper and gives it the app key and secret from ConfigUtil. It builds the
 * authorization URL and stores it on the activity. Then it loads that URL in the web view; nothing
 * happens when the activity has no web view.
 */
package com.app.hero.ui.lenovo;

import com.app.hero.weibosdk.ConfigUtil;
import com.app.hero.weibosdk.OAuthOfWeibo;

final class LoadAuthorizeUrlTask
  implements Runnable
{
  private AuthorizationActivity activity;

  LoadAuthorizeUrlTask(AuthorizationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.webView != null)
    {
      OAuthOfWeibo oauth = OAuthOfWeibo.getInstance();
      oauth.clear();
      oauth.setKeyAndSecret(ConfigUtil.getInstance().getAppKey(), ConfigUtil.getInstance().getAppSecret());
      this.activity.authUrl = oauth.getAuthorizUrl();
      // WebView calls must run on the UI thread, and this task may run elsewhere, so the load is
      // posted there.
      this.activity.runOnUiThread(new Runnable() {
        public void run() {
          activity.webView.loadUrl(activity.authUrl);
        }
      });
    }
  }
}
