package com.app.hero.weibosdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URLEncoder;

import com.app.hero.pay.NetworkManager;

/*
 * The social site's API at HOST (OAuth-1 style, PLAINTEXT signature). Every call is a POST;
 * replies are UTF-8 text without trailing newline. "sign" = oauth_consumer_key=<key>
 * &oauth_signature_method=PLAINTEXT&oauth_signature=<enc(appSecret&tokenSecret)>[&oauth_token=<token>]
 *   oauth/request_token   body: sign&oauth_callback=<enc callBackUrl>  -> oauth_token=..&oauth_token_secret=..
 *   oauth/authorize?oauth_token=..   sign-in page; sends the browser to callBackUrl?oauth_token=..&oauth_verifier=..
 *   oauth/access_token    body: sign&oauth_verifier=..  -> oauth_token=..&oauth_token_secret=..&user_id=..
 *   users/show            body: sign                    -> the user's screen name
 *   friendships/create    body: sign&screen_name=..     -> any
 *   statuses/update       body: sign&status=<text>      -> 0|<post id>, or 1|内容重复 for a repeated text, else <code>|<message>
 *   statuses/upload?sign&status=<text>   body: the image bytes   -> as statuses/update
 */
public class ConfigUtil {
	static final String HOST = "http://weibo.example/";
	static final String APP_KEY = "APP_KEY_PLACEHOLDER";
	static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
	public static String callBackUrl = HOST + "oauth/callback";
	private static final ConfigUtil instance = new ConfigUtil();
	private String appKey;
	private String appSecret;
	private String curWeibo;

	public static ConfigUtil getInstance() {
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}

	public void initSinaData() {
		appKey = APP_KEY;
		appSecret = APP_SECRET;
	}

	static String sign(String key, String secret, String token, String tokenSecret) throws Exception {
		return "oauth_consumer_key=" + encode(key) + "&oauth_signature_method=PLAINTEXT&oauth_signature="
				+ encode(secret + "&" + (tokenSecret == null ? "" : tokenSecret))
				+ (token == null ? "" : "&oauth_token=" + encode(token));
	}

	static String post(String path, String params, byte[] image) throws Exception {
		if (image == null)
			return new NetworkManager().sendPost(HOST + path, params.getBytes("UTF-8"));
		return new NetworkManager().sendPost(HOST + path + "?" + params, image);
	}

	static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static byte[] readFile(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
