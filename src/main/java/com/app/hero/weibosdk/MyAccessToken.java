/*
 * Parses a form-style reply such as "oauth_token=a&oauth_token_secret=b&user_id=7" into its three
 * values. Other names are skipped, and a name that never appears leaves its getter returning null.
 */
package com.app.hero.weibosdk;

public class MyAccessToken {
	private String token;
	private String tokenSecret;
	private String userId;

	public MyAccessToken(String raw) {
		for (String pair : raw.trim().split("&")) {
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			// A pair with no '=' gets an empty value. Values stay as sent, with no URL decoding,
			// and a repeated name keeps its last value.
			String value = i < 0 ? "" : pair.substring(i + 1);
			if (name.equals("oauth_token"))
				token = value;
			else if (name.equals("oauth_token_secret"))
				tokenSecret = value;
			else if (name.equals("user_id"))
				userId = value;
		}
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUserId() {
		return userId;
	}
}
