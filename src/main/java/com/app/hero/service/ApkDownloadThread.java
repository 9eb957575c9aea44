/*
 * Background thread that downloads the update package to a fixed file under the app's storage
 * folder, resuming from whatever is already there. It then sends message 0 to the service's
 * handler, which stops the service. The message is sent whether or not the download succeeded.
 */
package com.app.hero.service;

import com.app.file.FileUtils;
import com.app.hero.model.DownloadTask;

import java.io.File;

final class ApkDownloadThread extends Thread{
	
	private UpdateSoftService service;
	private final DownloadTask softUpdate;
	
	ApkDownloadThread(UpdateSoftService service, DownloadTask update){
		this.service = service;
		this.softUpdate = update;
	}
	
	@Override
	public final void run() {
			
			String savePath = FileUtils.getStoragePath()+"heroOK_lenovo"+"/heroOK.apk";
			FileUtils.createParentDirs(savePath);
			
			File apkPath = new File(savePath);
			
			UpdateSoftService.downloadApk(service, softUpdate.getApkUrl(), apkPath, softUpdate.getApkSize());
		
			service.handler.sendEmptyMessage(0);
	}

}
