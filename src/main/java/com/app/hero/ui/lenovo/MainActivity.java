/*
 * Startup screen. onCreate shows the loading layout and stops any recording, and each onStart
 * launches a StartupThread with this activity. The static helpers update usage counters, check the
 * channel against a web service and merge the saved action log into the log manager.
 */
package com.app.hero.ui.lenovo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.app.file.Preferences;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.log.LogActionInfo;
import com.app.hero.log.LogActionManager;
import com.app.hero.log.SharedPreferencesTool;
import com.app.hero.log.SystemInfo;
import com.app.hero.pay.NetworkManager;
import com.app.hero.player.AudioRecorder;

import java.util.ArrayList;

/**
 *启动加载界面
 */
public class MainActivity extends Activity {

	private final int MSG_START = 0;
	private final int MSG_DONE = 1;
	private final int MSG_EXIT = 4;
	private final int MSG_FAIL = 5;

	/**
	 * 菜单管理器
	 */
	MainMenuController controller = null;

	//界面消息
	Handler handler = new MainActivityHandler(this);

	//更新使用统计数据，保存启动日志并开始上传日志
	static void recordStartup() {
		GeneralDataManager.getInstance().getData();
		GeneralDataManager.getInstance().updateAccumulativeUseCount();
		GeneralDataManager.getInstance().updateCurrUseTime((int) System.currentTimeMillis());
		GeneralDataManager.getInstance().updateApplicationStartTime();
		saveStartLog();
		LogActionManager.getInstance().startUploadLog();
	}

	static boolean checkUsable() {
		// Starts from the cached flag. A failed request or a reply that is not a number returns
		// that cached value unchanged.
		boolean ret = false;
		ret = Preferences.getBoolean2("adakaksdjfasdfasdfasdadsasd");
		System.out.println("****************************checkUaseAble isUserable = "+ret);
		NetworkManager nManager = new NetworkManager();
		try {
			String str = nManager.sendGet("http://www.service.example/Interface/PitchTracking/CheckedChannel"+"?channelId="+SystemInfo.currChannelId);
			int result = Integer.parseInt(str);
			System.out.println("********************* checkUaseAble res = "+result);
			// A reply of 0 marks the channel usable, and any other number marks it unusable. The
			// result is cached for the next time the request fails.
			switch(result) {
			case 0:
				ret = true;
				break;
			default:
				ret = false;
				break;
			}
			Preferences.setBoolean("adakaksdjfasdfasdfasdadsasd", ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	static void saveStartLog() {
		// The saved log is a ';'-separated list of type&content&date entries; it is read, then
		// cleared, before parsing. For "2&a&d1;5&b&d2" the list gets types 2 and 5, then the start
		// entry, three in all.
		String logStr = SharedPreferencesTool.getString("kurook_log_action", null);
		ArrayList<LogActionInfo> logList = new ArrayList<LogActionInfo>();
		String[] logArr = null;
		if(logStr != null && logStr.trim().length() > 0) {
			SharedPreferencesTool.putString("kurook_log_action", "");
			String temp = logStr.trim();
			if(temp != null && temp.length() > 0 && !temp.equals("")){
				logArr = temp.split(";");
			}
			if(logArr != null && logArr.length > 0) {
				for(int i = 0; i < logArr.length; i ++) {
					// Each entry needs at least three fields and an integer type, or parsing
					// throws.
					String[] log = logArr[i].split("&");
					LogActionInfo info = new LogActionInfo();
					info.setType(Integer.parseInt(log[0]));
					info.setContent(log[1]);
					info.setDateStr(log[2]);
					logList.add(info);
				}
			}
		}
		logList.add(LogActionManager.getInstance().getStartAppLogAction());
		if(logList.size() > 0) {
			LogActionManager.getInstance().updateLastLog(logList);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		AudioRecorder.getInstance().stopRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so each time starts a new
		// StartupThread.
		Thread asyncThread = new StartupThread(this);
		asyncThread.start();
	}
}
