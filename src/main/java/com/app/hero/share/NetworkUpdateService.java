/*
 * Asks a remote version service for update information and turns its XML reply into a
 * DownloadTask. The request is a GET carrying the channel id, IMEI, platform and app version taken
 * from SystemInfo, and ClientConfigHandler parses the reply through android.util.Xml.
 */
package com.app.hero.share;

import android.util.Xml;

import com.app.hero.log.SystemInfo;
import com.app.hero.model.DownloadTask;
import com.app.hero.pay.NetworkManager;
import com.app.hero.provider.ModelProvider;
import com.app.xml.ClientConfigHandler;

public final class NetworkUpdateService implements ModelProvider {

	private static String updateBaseUrl = "http://update.service.example/Interface/PitchTracking/GetVersion02";
	private NetworkManager manager = null;
	
	public NetworkUpdateService() {
	}
	
	@Override
	public final DownloadTask getModel() throws Exception {
		
		// Created on the first call and reused for later ones.
		if(manager == null)
		{
			manager = new NetworkManager();
		}
		
		System.out.println("*****************************updateService start");
		StringBuilder url = new StringBuilder(updateBaseUrl);
		url.append("?channelId=").append(SystemInfo.currChannelId);
		url.append("&imei=").append(SystemInfo.getIMEI());
		url.append("&platform=").append("android");
		url.append("&version=").append(SystemInfo.getVersionName());
		
		
		String response = this.manager.sendGet(url.toString());
		
		DownloadTask task = null;
		
		// A null or empty reply is not parsed, so the method returns null instead of a task.
		if(response != null && response.length() > 0)
		{
			ClientConfigHandler handler = new ClientConfigHandler();
			Xml.parse(response, handler);
			task = handler.getConfig();
			
		}
		return task;
		
	}

}
