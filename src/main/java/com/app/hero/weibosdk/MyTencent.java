/*
 * Uploads a local image with a title to a photo service on a new thread, then reports the
 * service's "code|text" reply through the given Callback. Success gives the photo id; anything
 * else gives a code and a message. getInstance returns one shared instance.
 */
package com.app.hero.weibosdk;

import com.app.hero.pay.NetworkManager;
import com.tencent.tauth.http.Callback;

public class MyTencent {
	private static final MyTencent instance = new MyTencent();
	private String mAccessToken;
	private String mOpenId;

	public static MyTencent getInstance() {
		return instance;
	}

	public String getmAccessToken() {
		return mAccessToken;
	}

	public String getmOpenId() {
		return mOpenId;
	}

	// POST http://photos.example/share/upload_pic?access_token=..&openid=..&title=<text>, body = image;
	// reply "0|<photo id>" -> onSuccess(id), "<code>|<message>" -> onFail(code, message)
	public void sharePicToTencent(final String token, final String openId, final String text, final String path,
			final Callback callback) {
		// The callback runs on this worker thread, not the caller's, so a caller that touches
		// views must move the result to its own thread.
		new Thread() {
			public void run() {
				try {
					String[] reply = new NetworkManager().sendPost("http://photos.example/share/upload_pic?access_token="
							+ ConfigUtil.encode(token) + "&openid=" + ConfigUtil.encode(openId) + "&title="
							+ ConfigUtil.encode(text), ConfigUtil.readFile(path)).split("\\|", 2);
					// The limit of 2 keeps any later '|' inside the message. A non-numeric code
					// throws here, and a numeric reply with no '|' throws on reply[1]; both end in
					// onFail(-1, message).
					int code = Integer.parseInt(reply[0]);
					if (code == 0)
						callback.onSuccess(reply[1]);
					else
						callback.onFail(code, reply[1]);
				} catch (Exception e) {
					callback.onFail(-1, e.getMessage());
				}
			}
		}.start();
	}
}
