/*
 * Sets up the app when the process starts: it tunes heap utilization, publishes itself through
 * getInstance, creates the ActivityStack instance and calls the download manager, record manager
 * and service locator. exitApp stops both update services and then finishes every activity still
 * on the stack.
 */
package com.app.hero.context;

import android.app.Application;
import android.content.Intent;

import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.service.ServiceLocator;
import com.app.hero.service.UpdateSoftService;
import com.app.hero.service.UpdateSongListService;

import dalvik.system.VMRuntime;

public class MyApplication extends Application {
	private static MyApplication instance = null;
	private static ActivityStack activityStack = null;
	
	public static MyApplication getInstance() {
	    return instance;
	}

	public final void exitApp(){
	    // The two services are stopped before the activities are finished.
	    this.stopService(new Intent(this, UpdateSoftService.class));
	    this.stopService(new Intent(this, UpdateSongListService.class));
	    ActivityStack.finishAllActivities();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		 // 设置程序堆内存增长的比例（设置程序堆内存最大使用量），范围在0-1之间
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		// This is set before the manager calls below run and before any activity's onCreate runs,
		// so from then on getInstance returns this object rather than null.
		instance = this;		 
		activityStack = ActivityStack.getInstance();	
		DownloadManager.getInstence().updateTaskByState();
		RecordManager.getInstance().setRecordToWaitShareState();
		ServiceLocator.getInstance().getAccountVerifier();
	}
}
