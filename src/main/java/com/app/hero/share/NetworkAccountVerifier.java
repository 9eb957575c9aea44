/*
 * Checks a name and password against a remote account service by posting them as a UTF-8
 * URL-encoded form, and returns the integer result code the service sends back.
 */
package com.app.hero.share;

import com.app.hero.pay.NetworkManager;
import com.app.hero.provider.ValueComparator;

import java.net.URLEncoder;

public final class NetworkAccountVerifier implements ValueComparator {

	private NetworkManager manager = null;
	private NetworkManager backupManager = null;
	
	public NetworkAccountVerifier() {
	}

	@Override
	public final int verify(String name, String password) throws Exception {
		
		if(manager == null)
		{
			manager = new NetworkManager();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(URLEncoder.encode(name, "UTF-8"));
		sb.append("&password=").append(URLEncoder.encode(password, "UTF-8"));
		
		byte[] data = sb.toString().getBytes();
		
		String url = "https://account.service.example/interface/VerifyAccountWy";
		
		// The manager is created on first use and reused afterwards. A reply of 0|ok yields 0; a
		// reply with no '|' makes substring throw.
		String response = this.manager.sendPost(url, data);
		
		// the response starts with the result code followed by '|'
		return Integer.parseInt(response.substring(0, response.indexOf("|")));
		
	}

}
