/*
 * Downloads the song list to a temporary file and moves it over songlist_new only when the
 * download succeeds and the file exceeds 1000 bytes; it then tells SongListManager that a new
 * version is ready. Failed or short downloads, and any exception, delete the temporary file. In
 * every case message 0 goes to the service's handler at the end.
 */
package com.app.hero.service;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.pay.NetworkManager;

import java.io.File;

final class SongListDownloadThread extends Thread{
	
	private UpdateSongListService service;

	SongListDownloadThread(UpdateSongListService service){		
		this.service = service;
	}
	
	@Override
	public final void run() {
		System.out.println("songList service start**********************");
		String fileName = FileUtils.getStoragePath()+"heroOK_lenovo"+File.separator+"songlist_new";
		FileUtils.createParentDirs(fileName);
		NetworkManager networkManager = new NetworkManager();
		File songlistFile = new File(fileName);			
		File newFile = new File(FileUtils.getStoragePath()+"heroOK_lenovo"+File.separator+"songlist_new_temp");
				
		try {
			newFile.deleteOnExit();
			newFile.createNewFile();
			if (networkManager.download(AppHelper.SONG_LIST_URL, newFile)) {
				// 下载成功,替换旧文件
				if (newFile.exists() && newFile.length() > 1000) {
					songlistFile.deleteOnExit();
					newFile.renameTo(songlistFile);
					SongListManager.getInstance().setNewVersionFileDownOver();
				} else if(newFile.exists()) {
					newFile.delete();
				}
			} else if (newFile.exists()) {
				newFile.delete();
			}

		} catch (Exception ex) {
			if (newFile.exists()) {
				newFile.delete();
			}
			ex.printStackTrace();
		}
		
		System.out.println("songList service over**********************");
		service.handler.sendEmptyMessage(0);
		
	}

}
