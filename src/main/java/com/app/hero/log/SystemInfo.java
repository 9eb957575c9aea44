/*
 * Supplies the device and app values that LogActionManager.getParam writes into each upload
 * header: channel id, IMEI, platform, version name, network mode, model, screen resolution and
 * area. All members except setAddressTownArea are static. Model, display text and network mode are
 * read once and cached, while IMEI and package data are looked up again on each call.
 */
package com.app.hero.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.app.hero.context.MyApplication;
import com.app.hero.context.ScreenAdapter;

public class SystemInfo {
	private static final int CHANNEL_ID_LENOVO = 109201;
	private static final int CHANNEL_ID_ANDEROID = 109203;
	private static final int CHANNEL_ID_MUMAYI = 109204;
	
	
	/**
	 * Lowercased when the class loads, so any match against it needs lowercased input.
	 */
	public final static String MODEL_EXCEPTION = "HTC Sensation Z710e HTC Sensation XE HTC Sensation XL|HTC Desire S|HTC Desire|Hero|GT-I9100|HTC Desire HD|Legend|HTC G9(Aria) HTC A6380|LG-P970|haiPad|索爱LT18i|MEIZU M9|MEIZU MX|meizu_m9|HTC G11|HTC Incredible S|HTC Incredible S s710e|Incredible S|IncredibleS|moto xt531/moto Domino+".toLowerCase();
	
	public final static String PAD_MODEL = "UTV210";
	
	/**
	 * Channel sent in each upload; it is public and mutable, and starts equal to the last of the
	 * three constants above.
	 */
	public static int currChannelId = 109204;
	/**
	 * -100 marks the mode as not yet computed; getNetWorkingMode stores a positive code on its
	 * first call.
	 */
	private static int netWorkingMode = -100;
	/**
	 * Area text sent in uploads; it stays "0" until setAddressTownArea runs.
	 */
	private static String addressTownArea="0";
	
	
	public void setAddressTownArea(String value) {
		addressTownArea=value;
	}
	public static String getAddressTownArea() {
		return addressTownArea;
	}
	public static int getChannelId() {
		return currChannelId;
	}
	private static String SystemModel= null;	
	
	public static String getHandsetType() {
		if (SystemModel == null) {		
			SystemModel = Build.MODEL;
		}		
		return SystemModel;
	}
	
	/**
	 * Returns a fixed fallback string when TelephonyManager is missing, when reading the id throws
	 * SecurityException, or when the id is null or empty, so getParam always has a string to
	 * encode.
	 */
	public static String getIMEI(){		
		String imeiStr = "";
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null){   
			imeiStr = "000000000000000";
		}else {
			try {
				imeiStr = tm.getDeviceId();
			} catch (SecurityException e) {
				imeiStr = null;
			}
			if(imeiStr == null || imeiStr.length() <= 0){				
				imeiStr = "000000000000000";			
			}
		}
		return imeiStr;
	}
	
	/**
	 * Caches the first positive result, so a later network change is not reported. With no active
	 * network, the placeholder text matches no APN and the result is 5. A Wi-Fi network, whose extra
	 * info is its name, and null extra info are treated as "wifi".
	 */
	public static int getNetWorkingMode() {
		if(netWorkingMode>0){
			return netWorkingMode;
		}
		ConnectivityManager cManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		String apn = "取不到网络信息";
		if (info != null){
			apn = info.getExtraInfo();
			if (apn == null || info.getType() == ConnectivityManager.TYPE_WIFI)
				apn = "wifi";
		}
		// Codes: 1 for wifi, 2 for CMWAP or CMNET, 3 for GWAP_3, GNET_3, UNIWAP or UNINET, 4 for
		// CTWAP or CTNET, and 5 for anything else.
		if (apn != null) {
			if (apn.equals(LogNetworkManager.APNNet.WIFI)) {
				netWorkingMode = 1;
			} else if (apn.equals(LogNetworkManager.APNNet.CMWAP)
					|| apn.equals(LogNetworkManager.APNNet.CMNET)) {
				netWorkingMode = 2;
			} else if (apn.equals(LogNetworkManager.APNNet.GWAP_3)
					|| apn.equals(LogNetworkManager.APNNet.GNET_3)
					|| apn.equals(LogNetworkManager.APNNet.UNIWAP)
					|| apn.equals(LogNetworkManager.APNNet.UNINET)) {
				netWorkingMode = 3;
			} else if (apn.equals(LogNetworkManager.APNNet.CTWAP) || apn.equals(LogNetworkManager.APNNet.CTNET)) {
				netWorkingMode = 4;
			} else {
				netWorkingMode = 5;
			}						
		}
		return netWorkingMode;
	}
	
    public static int getPlateForm(){
    	return 2;
    }
    
	/**
	 * Joins the width and height stored in ScreenAdapter; a 480 by 800 screen gives "480X800".
	 */
	public static String getResolution() {
		return ScreenAdapter.screenWidth + "X" + ScreenAdapter.screenHeight;
	}
	
	private static String System_dispaly = null;
	/**
	 * Caches Build.DISPLAY in lowercase; if the build reports none, the value stays null and is
	 * read again on the next call.
	 */
	public static String getSystemDisplay(){
		if (System_dispaly == null) {
			System_dispaly = Build.DISPLAY;
			if (System_dispaly != null)
				System_dispaly = System_dispaly.toLowerCase();
		}
		return System_dispaly;
	}
	
	/**
	 * Falls back to 1 when the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode() {
		int versionCode = 1;

		PackageManager pm = MyApplication.getInstance().getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			versionCode = 1;
		} else {
			versionCode = pi.versionCode;
		}
		return versionCode;
	}

	/**
	 * Returns null when the package lookup throws NameNotFoundException.
	 */
	public static String getVersionName() {
		String versionName = null;
		PackageManager pm = MyApplication.getInstance().getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pi == null) {
			versionName = null;
		} else {
			versionName = pi.versionName;
		}
		return versionName;
	}
}
