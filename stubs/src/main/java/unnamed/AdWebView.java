// Stands in for an obfuscated AdMob SDK type (the ad's web view) named by WebViewDestroyer.
package unnamed;

import android.content.Context;
import android.webkit.WebView;

class AdWebView extends WebView {
	AdWebView(Context context) {
		super(context);
	}
}
