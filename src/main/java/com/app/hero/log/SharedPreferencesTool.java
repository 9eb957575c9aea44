/*
 * Static helpers that read and write typed values in one private SharedPreferences file named by
 * PREFERENCE_NAME, which each call opens through the application instance. The getters return
 * defValue when a key is absent. The putters save with commit, which writes to disk before it
 * returns and so blocks the calling thread for that time.
 */
package com.app.hero.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.hero.context.MyApplication;

public class SharedPreferencesTool {
	/**
	 * Every helper reads and writes this one file, so the same key string always refers to the
	 * same stored value.
	 */
	private static final String PREFERENCE_NAME = "com_mir_KuroOK";
	
	//从启动app时开始计数
	public static final String General_DATA_COUNT_KEY = "kurook_general_data_count";
	//玩法点击次数
	public static final String BUTTON_CLICK_COUNT_KEY = "kurook_button_click_count";
	//本地歌曲下载次数
	public static final String DOWNLOAD_SONG_COUNT_KEY = "kurook_download_song_count";
	//删除本地歌曲次数
	public static final String DELETE_SONG_COUNT_KEY = "kurook_delete_song_count";
	//K歌次数
	public static final String K_SONG_COUNT_KEY = "kurook_k_song_count";
	//log信息
	public static final String RECORD_LOG_CONTENT_KEY = "kurook_log_action";
	//不同引导语句每日对打开和关闭
	public static final String SINGING_LEAD_KEY = "kurook_singing_lead";
	//录音回放数量
	public static final String RECORD_PALY_KEY = "kurook_record_paly";
	//点击分享到新浪微博
	public static final String BLOG_UPLOAD_KEY="kurook_blog_upload";
	//删除数量
	public static final String DELETE_RECORD_KEY="kurook_delete_record";
	

	/**
	 * Each putter replaces any value stored under the key, whatever its earlier type.
	 */
	public static void putBoolean(String key, boolean value) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);		
		preferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Reading a key that was stored with a different type makes SharedPreferences throw
	 * ClassCastException rather than return defValue.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}
	
	public static void putInt(String key, int value) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(key, value).commit();		
	}
	
	public static int getInt(String key, int defValue) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}
	
	/**
	 * SaveLogTool uses this to store the whole serialized queue under RECORD_LOG_CONTENT_KEY.
	 */
	public static void putString(String key, String value) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();		
	}
	
	public static String getString(String key, String defValue) {
		SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}
}
