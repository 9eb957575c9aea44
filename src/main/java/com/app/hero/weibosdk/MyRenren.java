/*
 * Uploads a local image with a caption to a photo service in one POST on the caller's thread. The
 * reply is discarded, and any failure is only printed.
 */
package com.app.hero.weibosdk;

import com.app.hero.pay.NetworkManager;

public class MyRenren {
	private static final MyRenren instance = new MyRenren();

	public static MyRenren getInstance() {
		return instance;
	}

	// POST http://social.example/photos/upload?caption=<text>, body = image; reply ignored
	public void sharePic(String text, String path) {
		try {
			new NetworkManager().sendPost("http://social.example/photos/upload?caption=" + ConfigUtil.encode(text),
					ConfigUtil.readFile(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
