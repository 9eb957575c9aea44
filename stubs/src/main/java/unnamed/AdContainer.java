// Stands in for an obfuscated AdMob SDK type (the ad container) named by WebViewDestroyer.
package unnamed;

interface AdContainer {
	AdWebView getWebView();

	void setAdResponse(com.google.ads.f response);
}
