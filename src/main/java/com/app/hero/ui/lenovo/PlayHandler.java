/*
 * Runs play-screen UI work on the handler's thread, chosen by message code. Codes 3 and 6 to 10
 * show popups and dialogs, 11 runs the share flow and 12 starts playback after setup. The rest
 * hide feedback or views, show toasts, update mix progress or restart in mode 4. Either mp3Player
 * or ksongPlayer drives playback, and cases 11 to 13 try mp3Player first.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.app.file.AppHelper;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.dialog.ConfirmDialog;

final class PlayHandler extends Handler {

	private PlayActivity activity;

	PlayHandler(PlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 3:
				PlayActivity.showPlayOverPopup(activity);
				break;
			case 6:
				PlayActivity.showSaveDialog(activity);
				break;
			case 7:
				PlayActivity.showAuthorPopup(activity);
				break;
			case 8:
				activity.buildSaveSuccessPopup();
				activity.saveSuccessPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
				break;
			case 9:
				PlayActivity.showDeleteDialog(activity);
				break;
			case 10:
				PlayActivity.showDeleteSuccessPopup(activity);
				break;
			case 11:
				// Once the contest is over, a one-button confirm dialog wired to
				// MorePkSongNavigator appears instead of the share flow, and playback is not
				// stopped.
				if (AppHelper.isContestOver) {
					ConfirmDialog dialog = new ConfirmDialog(activity, new MorePkSongNavigator(activity));
					dialog.setButtonTexts(null, "确定");
					dialog.setButtonCount(1);
					dialog.setMessage("K歌大赛活动已结束,请下载K歌达人完整版,享受更好的K歌体验");
					dialog.show();
					return;
				}
				// Playback stops before the share checks, and only ksongPlayer is also released.
				if (activity.mp3Player != null) {
					activity.mp3Player.stop();
				} else if (activity.ksongPlayer != null) {
					activity.ksongPlayer.stop();
					activity.ksongPlayer.release();
				}
				if (PlayActivity.checkContestEligible(activity)) {
					// State 1 (uploading) and state 2 (waiting to share) each end with a toast and
					// open no screen.
					switch (RecordManager.getInstance().getCurrRecordState(activity.recordName)) {
						case 1:
							AppHelper.showToast(activity, "正在上传录音，请稍候分享");
							return;
						case 2:
							AppHelper.showToast(activity, "当前录音正在等待分享");
							return;
						default:
							// Already shared records are not shared again
							switch (activity.returnMode) {
								// returnMode 3 checks the Sina Weibo URL and mode 5 the 163 Weibo
								// URL. Any other mode skips the already-shared check.
								case 3:
									String sina_share_url = RecordManager.getInstance().getSinaWeiboUrl(activity.recordName);
									if (sina_share_url != null && sina_share_url.length() > 0) {
										AppHelper.showToast(activity, "当前录音已分享成功");
										return;
									}
									break;
								case 5:
									String weibo_share_url = RecordManager.getInstance().get163WeiboUrl(activity.recordName);
									if (weibo_share_url != null && weibo_share_url.length() > 0) {
										AppHelper.showToast(activity, "当前录音已分享成功");
										return;
									}
									break;
								default:
									break;
							}
							// Opening PlayingAreaActivity is the only path in case 11 that passes
							// the message to the base handler.
							activity.startActivity(new Intent(activity, PlayingAreaActivity.class));
							super.handleMessage(msg);
							return;
					}
				}
				return;
			case 12:
				// HeadsetRegisterRunnable and PlaySongLayoutRunnable send this after initPlayer.
				// playMode sets both the player mode and its play state, and the loading overlay
				// is hidden last.
				activity.dismissPopups();
				if (activity.mp3Player != null) {
					activity.mp3Player.setPlayMode(activity.playMode);
					activity.mp3Player.setPlayState(activity.playMode);
					activity.mp3Player.start();
					activity.wasPlayingOnPause = true;
				} else {
					activity.ksongPlayer.setPlayState(activity.playMode);
					activity.ksongPlayer.load();
					activity.wasPlayingOnPause = true;
				}
				if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
					activity.loadingLayout.setVisibility(View.GONE);
				}
				break;
			case 13:
				if (activity.mp3Player != null) {
					activity.mp3Player.hideFeedback();
				} else if (activity.ksongPlayer != null) {
					activity.ksongPlayer.hideFeedback();
				}
				break;
			case 17:
				PlayActivity.hideKaraokeView(activity);
				break;
			case 18:
				AppHelper.showToast(activity, "已成功保存，请选择\"我的录音\"查看");
				break;
			case 19:
				AppHelper.showToast(activity, "录音合成失败");
				break;
			case 20:
				activity.mixProgressDialog.setMessage("合成录音..." + activity.mixProgress + "%");
				break;
			case 21:
				// Mode 4 is the same restart PlaybackRecordClickListener uses when no mix is
				// needed.
				activity.restartPlay(4);
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
