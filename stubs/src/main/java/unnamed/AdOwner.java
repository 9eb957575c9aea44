// Stands in for an obfuscated AdMob SDK type (the ad's owner) named by WebViewDestroyer.
package unnamed;

interface AdOwner {
}
