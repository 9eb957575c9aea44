/*
 * Fetches the ad setting from a server on a dedicated background thread. A single, lazily created
 * AdManager owns a Handler on its own HandlerThread, and scheduleRequest posts an AdUpdateTask to
 * it. The task sends the byte record built by buildAdRequest, stores the returned ad id for the
 * next request, and posts itself again ten minutes later.
 */
package com.app.hero.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.app.hero.context.ScreenAdapter;
import com.app.file.ByteUtils;
import com.app.hero.log.SystemInfo;
import com.app.hero.pay.NetworkManager;

/**
 * 广告请求管理
 */
public final class AdManager {
	
	private static AdManager instance = null;
	
	/**
	 * Id from the last server reply. It is sent back in each request and stays 0 until the first
	 * reply.
	 */
	int adId = 0;
	
	Handler handler = null;
	
	NetworkManager networkManager = null;
	
	/**
	 * One task object is reused, so removeCallbacks in scheduleRequest can find and drop its
	 * pending run.
	 */
	Runnable adRequestTask = new AdUpdateTask(this); 
	
	private AdManager(){
		// Requests run on this thread's looper, not on the caller's thread.
		HandlerThread thread=new HandlerThread("mythread3");
		thread.start();
		handler = new Handler(thread.getLooper());
		networkManager = new NetworkManager();
	}
	
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Builds the request as a flat byte record in this order: channel id; IMEI length and bytes;
	 * platform; version name length and bytes; network mode; handset type length and bytes; screen
	 * size length and the WxH string; then adId. Numbers go through ByteUtils.intToBytes, and
	 * strings use the platform default charset.
	 */
	static byte[] buildAdRequest(AdManager manager) {

		byte[] channelByte = ByteUtils.intToBytes(SystemInfo.getChannelId());

		byte[] imeiLenByte = ByteUtils.intToBytes(SystemInfo.getIMEI().getBytes().length);
		byte[] imeiByte = SystemInfo.getIMEI().getBytes();

		byte[] platByte = ByteUtils.intToBytes(SystemInfo.getPlateForm());

		byte[] versionLenByte = ByteUtils.intToBytes(SystemInfo.getVersionName().getBytes().length);
		byte[] versionByte = SystemInfo.getVersionName().getBytes();

		byte[] networkByte = ByteUtils.intToBytes(SystemInfo.getNetWorkingMode());

		byte[] handSetLenByte = ByteUtils.intToBytes(SystemInfo.getHandsetType().getBytes().length);
		byte[] handSetByte = SystemInfo.getHandsetType().getBytes();

		String screenInfo = "" + ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
		// The string length equals its byte count here, because the text holds only digits and X.
		byte[] screenLenByte = ByteUtils.intToBytes(screenInfo.length());
		byte[] screenByte = screenInfo.getBytes();
		
		byte[] adIdByte = ByteUtils.intToBytes(manager.adId);
		
		// The total size is summed first so the record is allocated once and then filled by
		// advancing pos.
		int tlen = 0;
		
		tlen += channelByte.length;
		tlen += imeiLenByte.length;
		tlen += imeiByte.length;
		tlen += platByte.length;

		tlen += versionLenByte.length;
		tlen += versionByte.length;

		tlen += networkByte.length;
		tlen += handSetLenByte.length;
		tlen += handSetByte.length;
		tlen += screenLenByte.length;
		tlen += screenByte.length;
		tlen += adIdByte.length;
		
		byte[] desByte = new byte[tlen];
		int pos = 0;

		// channel id
		System.arraycopy(channelByte, 0, desByte, pos, channelByte.length);
		pos += channelByte.length;

		System.arraycopy(imeiLenByte, 0, desByte, pos, imeiLenByte.length);
		pos += imeiLenByte.length;

		System.arraycopy(imeiByte, 0, desByte, pos, imeiByte.length);
		pos += imeiByte.length;

		System.arraycopy(platByte, 0, desByte, pos, platByte.length);
		pos += platByte.length;

		System.arraycopy(versionLenByte, 0, desByte, pos, versionLenByte.length);
		pos += versionLenByte.length;

		System.arraycopy(versionByte, 0, desByte, pos, versionByte.length);
		pos += versionByte.length;

		System.arraycopy(networkByte, 0, desByte, pos, networkByte.length);
		pos += networkByte.length;

		System.arraycopy(handSetLenByte, 0, desByte, pos, handSetLenByte.length);
		pos += handSetLenByte.length;
		System.arraycopy(handSetByte, 0, desByte, pos, handSetByte.length);
		pos += handSetByte.length;

		System.arraycopy(screenLenByte, 0, desByte, pos, screenLenByte.length);
		pos += screenLenByte.length;
		System.arraycopy(screenByte, 0, desByte, pos, screenByte.length);
		pos += screenByte.length;
		
		System.arraycopy(adIdByte, 0, desByte, pos, adIdByte.length);

		return desByte;
	}
	
	/**
	 * 请求广告
	 */
	public final void scheduleRequest(){
		// Any queued run, including the ten-minute repeat, is dropped, and the request runs as
		// soon as the thread is free.
		handler.removeCallbacks(adRequestTask);
		handler.post(adRequestTask);
	}

}
