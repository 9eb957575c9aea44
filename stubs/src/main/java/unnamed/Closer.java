// Stands in for an obfuscated AdMob SDK type (closes the ad) named by WebViewDestroyer.
package unnamed;

interface Closer {
	void close();
}
