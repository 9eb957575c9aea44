/*
 * Turns share outcome messages from RecordShareTask into feedback on the thread whose looper built
 * this Handler: a toast, deleting the recorded file and refreshing the UI, logging upload stats,
 * and telling the listener. Success and failure do all of these; the duplicate notice only tells
 * the listener and shows a toast.
 */
package com.app.hero.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.hero.context.MyApplication;
import com.app.hero.stats.PlayStats;
import com.app.hero.log.LogActionManager;

final class ShareHandler extends Handler {
	
	private RecordShareTask owner;
	
	ShareHandler(RecordShareTask owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		// Case 0 is success, 1 is failure, 2 is the duplicate-content notice. This runs on the thread
		// of the first share, so the listener, which may start the next take on another thread, is
		// called once this take's file and stats are done with.
		case 0:
			Context context = MyApplication.getInstance();
			AppHelper.showToast(context, "发布成功");
			// The file is removed only if it still exists, and the UI is refreshed only then.
			if (owner.recordFile != null && owner.recordFile.exists()) {
				owner.recordFile.delete();
				owner.updateUI();
			}
			// Duration is in whole seconds since the stats start time, so a start of 1000 and a
			// current time of 1045 give 45.
			PlayStats.getInstance().setDuration((int) (System.currentTimeMillis() / 1000) - PlayStats.getInstance().getStartTime());
			PlayStats.getInstance().setUploadResult(1);
			LogActionManager.getInstance().createBlogUploadLogAction(PlayStats.getInstance().getUploadInfo());
			if(owner.listener != null) {
				owner.listener.onShareSucc();
			}
			break;
		case 1:
			Bundle data = msg.getData();
			String shareFailMsg = data.getString("share_fail_msg");
			// Only these two messages reach the user word for word; any other message, or none,
			// shows the generic failure text.
			if ("连接失败，请检查您的网络！".equals(shareFailMsg) || "录音文件丢失".equals(shareFailMsg)) {
				AppHelper.showToast(MyApplication.getInstance(), shareFailMsg);
			} else {
				AppHelper.showToast(MyApplication.getInstance(), "发布失败");
			}
			if (owner.recordFile != null && owner.recordFile.exists()) {
				owner.recordFile.delete();
				owner.updateUI();
			}
			PlayStats.getInstance().setDuration((int) (System.currentTimeMillis() / 1000) - PlayStats.getInstance().getStartTime());
			PlayStats.getInstance().setUploadResult(0);
			LogActionManager.getInstance().createBlogUploadLogAction(PlayStats.getInstance().getUploadInfo());
			if(owner.listener != null) {
				owner.listener.onShareFail();
			}
			break;
		// Unlike a failure, this keeps the file and logs no stats.
		case 2:
			if(owner.listener != null) {
				owner.listener.onShareFail();
			}
			AppHelper.showToast(MyApplication.getInstance(), "不要贪心哦，类似内容的微博发一条就够啦");
			break;
		default:
			break;
		}
	}
}
