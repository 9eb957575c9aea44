/*
 * Groups APN name constants with a POST helper that delegates to NetworkManager. The helper
 * returns the reply text encoded as UTF-8 bytes.
 */
package com.app.hero.log;

import com.app.hero.pay.NetworkManager;

public class LogNetworkManager {

	public static class APNNet {
		public static final String WIFI = "wifi";
		public static final String CMWAP = "cmwap";
		public static final String CMNET = "cmnet";
		public static final String GWAP_3 = "3gwap";
		public static final String GNET_3 = "3gnet";
		public static final String UNIWAP = "uniwap";
		public static final String UNINET = "uninet";
		public static final String CTWAP = "ctwap";
		public static final String CTNET = "ctnet";
	}

	/**
	 * Any exception from the request or the encoding goes to the caller.
	 */
	public byte[] sendPost(String url, byte[] body) throws Exception {
		return new NetworkManager().sendPost(url, body).getBytes("UTF-8");
	}
}
