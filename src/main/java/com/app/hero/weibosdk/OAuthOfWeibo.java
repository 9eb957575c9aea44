/*
 * Holds one OAuth 1.0 sign-in in progress through its shared fields, so calls must follow this
 * order. First setKeyAndSecret; then getAuthorizUrl, which fetches a request token and builds the
 * page URL the user opens; then setOauthVerifier with what that page hands back. Finally
 * getAccessToken signs with the request token and returns the raw exchange reply. clear drops the
 * token and verifier but keeps the key.
 */
package com.app.hero.weibosdk;

public class OAuthOfWeibo {
	private static final OAuthOfWeibo instance = new OAuthOfWeibo();
	private String key;
	private String secret;
	private String token;
	private String tokenSecret;
	private String verifier;

	public static OAuthOfWeibo getInstance() {
		return instance;
	}

	public void clear() {
		token = null;
		tokenSecret = null;
		verifier = null;
	}

	public void setKeyAndSecret(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public String getAuthorizUrl() {
		try {
			MyAccessToken request = new MyAccessToken(ConfigUtil.post("oauth/request_token",
					ConfigUtil.sign(key, secret, null, null) + "&oauth_callback=" + ConfigUtil.encode(ConfigUtil.callBackUrl), null));
			token = request.getToken();
			tokenSecret = request.getTokenSecret();
			return ConfigUtil.HOST + "oauth/authorize?oauth_token=" + ConfigUtil.encode(token);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setOauthVerifier(String verifier) {
		this.verifier = verifier;
	}

	public String getAccessToken() throws Exception {
		return ConfigUtil.post("oauth/access_token",
				ConfigUtil.sign(key, secret, token, tokenSecret) + "&oauth_verifier=" + ConfigUtil.encode(verifier), null);
	}
}
