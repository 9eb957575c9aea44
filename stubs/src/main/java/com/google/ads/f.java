// Stands in for an obfuscated AdMob SDK type (ad response) named by unnamed/WebViewDestroyer.
package com.google.ads;

public class f {
}
