/*
 * Main-thread handler for MainMenuController's update flow, keyed by message code. It reads
 * owner.downloadTask, written by FetchUpdateInfoThread, and compares its version with the
 * installed one and with the version kept in Preferences. It starts UpdateSoftService to fetch the
 * apk and shows confirm dialogs whose listeners receive this handler. A download counts as
 * complete only when heroOK.apk exists under the storage path and its length equals the reported
 * apk size.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.Preferences;
import com.app.hero.context.MyApplication;
import com.app.hero.log.SystemInfo;
import com.app.hero.service.UpdateSoftService;
import com.app.hero.ui.dialog.ConfirmDialog;

import java.io.File;

final class UpdateHandler extends Handler
{

	private MainMenuController owner;

	UpdateHandler(MainMenuController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void dispatchMessage(Message msg)
	{
		switch (msg.what)
		{

			case 0:
				AppHelper.showToast(owner.activity, "连接失败，请检查您的网络");
				break;

			case 1:
				// An update is offered only when all four checks pass; any failed check, including
				// an incomplete download, shows the single-button up-to-date dialog.
				File apkFileOk = new File(FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "heroOK.apk");
				if (owner.downloadTask != null && owner.downloadTask.getVersionCode() > SystemInfo.getVersionCode() && apkFileOk.exists() && owner.downloadTask.getApkSize() == apkFileOk.length())
				{
					ConfirmDialog confirmDialog = new ConfirmDialog(owner.activity, new KillProcessListener(this));
					confirmDialog.setTitle("软件更新");
					confirmDialog.setMessage("发现新版本，是否开始更新？");
					confirmDialog.setButtonTexts("更新", "取消");
					confirmDialog.show();
				}
				else
				{
					ConfirmDialog confirmDialog = new ConfirmDialog(owner.activity, null);
					confirmDialog.setTitle("软件更新");
					confirmDialog.setMessage("您当前使用的已是最新版本");
					confirmDialog.setButtonTexts("确定", null);
					confirmDialog.setButtonCount(1);
					confirmDialog.show();
				}
				break;

			case 2:
				// Example: installed 5, remote 7, stored 6. Since 7 > 6, 7 is stored, the dialog
				// count is reset, any old apk is deleted and the service starts. On a later run
				// stored is 7, so the service starts again only if the apk is missing or its size
				// differs.
				final int localUpdateVersion = Preferences.getInt(Preferences.apkVersionKey, 0);
				if (owner.downloadTask != null && owner.downloadTask.getVersionCode() > SystemInfo.getVersionCode())
				{
					File apkFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo" + "/" + "heroOK.apk");
					if (owner.downloadTask.getVersionCode() > localUpdateVersion)
					{
						Preferences.setInt(Preferences.apkVersionKey, owner.downloadTask.getVersionCode());
						Preferences.setInt(Preferences.updateModeKey, owner.downloadTask.getUpdateMode());
						Preferences.setInt("kurook_update_dialog_show_count", 0);
						if (apkFile.exists())
						{
							apkFile.delete();
						}
						Bundle b = new Bundle();
						b.putSerializable("softUpdate", owner.downloadTask);
						Intent intent = new Intent(MyApplication.getInstance(), UpdateSoftService.class);
						intent.putExtras(b);

						owner.activity.startService(intent);
					}
					else
					{
						// 安装包已完整下载时不再重新下载
						if (apkFile.exists() && apkFile.length() == owner.downloadTask.getApkSize())
						{
						}
						else
						{
							Bundle b = new Bundle();
							b.putSerializable("softUpdate", owner.downloadTask);
							Intent intent = new Intent(MyApplication.getInstance(), UpdateSoftService.class);
							intent.putExtras(b);

							owner.activity.startService(intent);
						}
					}
				}
				break;

			case 3:
				// The count rises on every call and is reset only when case 2 sees a newer
				// version, so the dialog appears at most three times per version: counts 1, 2 and
				// 3 show it, and 4 and up do not.
				int count = Preferences.getInt("kurook_update_dialog_show_count", 0);
				count++;
				Preferences.setInt("kurook_update_dialog_show_count", count);
				System.out.println("********************count:" + count);
				if (count <= 3)
				{
					ConfirmDialog confirmDialog = new ConfirmDialog(owner.activity, new ExitProcessListener(this));
					confirmDialog.setTitle("软件更新");
					confirmDialog.setMessage("发现新版本，是否开始更新？");
					confirmDialog.setButtonTexts("更新", "取消");
					confirmDialog.show();
				}
				break;

			case 4:
				ConfirmDialog confirmDialog = new ConfirmDialog(owner.activity, new ExitOrInstallListener(this));
				confirmDialog.setTitle("软件更新");
				confirmDialog.setMessage("发现新版本,更新后以继续使用该服务");
				confirmDialog.setButtonTexts("开始更新", "退出软件");
				confirmDialog.setCancelable(false);
				confirmDialog.show();
				break;
			case 5:
				MyApplication.getInstance().exitApp();

				android.os.Process.killProcess(android.os.Process.myPid());
				break;
		}
	}
}
