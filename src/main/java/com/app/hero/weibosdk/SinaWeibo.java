/*
 * Calls a microblog API on behalf of one signed-in user. Every request is signed with the app key
 * and secret plus the user's token and secret, then posted through ConfigUtil. Status posts pass
 * through result, which turns the service's "code|text" reply into {text, code} or null.
 */
package com.app.hero.weibosdk;

import com.tencent.tauth.http.Callback;

public class SinaWeibo {
	private static final String[] FOLLOW_NAMES = { "ksong_official", "partner_official" };

	public String getUserName(String token, String secret) throws Exception {
		return ConfigUtil.post("users/show", sign(token, secret), null);
	}

	public void attentionKuroOkWeibo(String token, String secret, int followApp, int followPartner) {
		// Index i pairs each flag with FOLLOW_NAMES[i]. Only a flag of exactly 1 follows that
		// account, and one failed follow does not stop the next.
		int[] flags = { followApp, followPartner };
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] != 1)
				continue;
			try {
				ConfigUtil.post("friendships/create", sign(token, secret) + "&screen_name=" + FOLLOW_NAMES[i], null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String[] shareText(String token, String secret, String text, Callback callback) throws Exception {
		return result(ConfigUtil.post("statuses/update", sign(token, secret) + "&status=" + ConfigUtil.encode(text), null));
	}

	public void shareImage(String token, String secret, String text, String path) {
		try {
			result(ConfigUtil.post("statuses/upload", sign(token, secret) + "&status=" + ConfigUtil.encode(text),
					ConfigUtil.readFile(path)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String sign(String token, String secret) throws Exception {
		return ConfigUtil.sign(ConfigUtil.APP_KEY, ConfigUtil.APP_SECRET, token, secret);
	}

	// "0|<post id>" -> {id, "0"}; "1|内容重复" -> {"内容重复", "1"}; anything else -> null
	private static String[] result(String reply) {
		String[] parts = reply.split("\\|", 2);
		// The text check ignores the code, so a reply whose text is exactly 内容重复 is returned
		// whatever code comes before it.
		if (parts.length < 2 || !("0".equals(parts[0]) || "内容重复".equals(parts[1])))
			return null;
		return new String[] { parts[1], parts[0] };
	}
}
