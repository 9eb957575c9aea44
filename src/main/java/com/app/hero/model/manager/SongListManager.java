/*
 * Lazily created singleton that holds the parsed song catalogue and answers queries over it by
 * singer, singer type, list type or id. getSongList parses the catalogue when the list is empty or
 * after setNewVersionFileDownOver marks a fresh download, copies download states back from
 * DownloadManager, and starts UpdateSongListService once. parseXML reuses a cached file, downloads
 * it when absent, falls back to a bundled raw resource, and decrypts content whose first two bytes
 * PacketCipher recognises. Some queries call getSongList first while others read whatever list was
 * parsed last.
 */
package com.app.hero.model.manager;

import android.content.Intent;
import android.util.Xml;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.PacketCipher;
import com.app.hero.context.MyApplication;
import com.app.hero.model.MediaItem;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.pay.NetworkManager;
import com.app.hero.service.UpdateSongListService;
import com.app.hero.ui.callback.SongListStateListener;
import com.app.hero.ui.lenovo.R;
import com.app.xml.SongListHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 歌曲列表信息的管理器的类
 * 
 * 管理歌曲列表同步服务、信息等
 * 
 * */
public class SongListManager {
	/**
	 * Raw list of SongDownloadInfo, replaced wholesale by each parse or by setSongList;
	 * getSongList hands out this same object, so callers share it.
	 */
	private ArrayList songList; // 歌曲列表（所有的歌曲，包括男歌手、女歌手、组合的）
	private static SongListManager instance = null;
	private SongListStateListener listener = null;
	private NetworkManager networkManager = null;
	/**
	 * Set by setNewVersionFileDownOver and cleared by the next getSongList, which then reparses
	 * even a non-empty list.
	 */
	private boolean isNewVersionFileDownOver = false; // 记录歌曲列表文件是否从服务器上下载完成
	private boolean isStartUpdateListService = false;

	private SongListManager() {
		songList = new ArrayList();
		if (networkManager == null) {
			networkManager = new NetworkManager();
		}
	}

	public static SongListManager getInstance() {
		if (null == instance) {
			instance = new SongListManager();
		}
		return instance;
	}
	
	/** 获取新曲列表中的size首歌 */
	public ArrayList getNewSongListOfSize(int size) {
		// Reads songList as it stands without refreshing it. Example: with 10 new songs, size 5
		// yields the first 5 and size 20 yields all 10; no new songs yields null.
		ArrayList newSongList = getSongListByListType("2");
		if (newSongList == null || newSongList.size() <= 0)
			return null;

		if (newSongList.size() < size) {
			size = newSongList.size();
		}
		ArrayList list = new ArrayList();
		for (int i = 0; i < size; ++i) {
			list.add((SongDownloadInfo) newSongList.get(i));
		}
		return list;
	}

	/** 获取新歌总共的条数 */
	public int getNewSongListSize() {
		ArrayList newSongList = getSongListByListType("2");
		if (newSongList == null || newSongList.size() <= 0)
			return 0;
		else
			return newSongList.size();
	}

	/** 获取某类型对应的歌手列表. 1:男；2:女；3:组合 */
	public ArrayList getSingerListByType(int songType) {
		if (null == songList) {
			return null;
		}
		int size = songList.size();

		ArrayList singerArrayList = new ArrayList();
		for (int i = 0; i < size; i++) {
			// contains() keeps each name only once.
			if (((SongDownloadInfo) songList.get(i)).getSingerType() == songType
					&& !singerArrayList
							.contains(((SongDownloadInfo) songList.get(i))
									.getSinger())) {
				singerArrayList.add(((SongDownloadInfo) songList.get(i))
						.getSinger());
			}
		}

		// Names are sorted with the Chinese collator, then a label for the whole type goes in at
		// index 0; getSongListBySinger maps that label back to getSongListByType. An empty result
		// gets no label.
		if (singerArrayList.size() > 0
				&& (songType == 1 || songType == 2 || songType == 3)) {
			Collections.sort(singerArrayList, Collator.getInstance(Locale.CHINA));// 排序

			switch (songType) {
			case 1:
				singerArrayList.add(0, "所有男歌手");
				break;
			case 2:
				singerArrayList.add(0, "所有女歌手");
				break;
			case 3:
				singerArrayList.add(0, "所有组合");
				break;
			}
		}
		return singerArrayList;
	}

	public SongDownloadInfo getSongById(String songId) {

		for (int i = 0; i < songList.size(); i++) {
			if (((SongDownloadInfo) songList.get(i)).getSongId().equals(
					songId)) {
				return (SongDownloadInfo) songList.get(i);
			}
		}
		return null;
	}

	/** 获取歌曲列表 */
	public ArrayList getSongList() {
		// A non-empty list is served from memory unless a new file was flagged.
		if (!isNewVersionFileDownOver) { // 没有新下载的歌曲列表文件时，直接使用已解析的列表
			if (null != songList && songList.size() > 0) {
				return songList;
			}
		}
		System.out.println("***********************parser song xml");
		// The flag is cleared before parsing, so a failed parse is retried on the next call only
		// if the list ends up empty.
		isNewVersionFileDownOver = false;
		songList.clear();
		parseXML();
		// Each download task's state is copied onto the matching song in the new list through
		// updateSongListState.
		ArrayList tasks = DownloadManager.getInstence().getAllDownloadTask(); // 新解析的列表恢复下载状态
		for (int i = 0; null != tasks && i < tasks.size(); i++) {
			updateSongListState(((MediaItem) tasks.get(i)).getSongId(), ((MediaItem) tasks.get(i)).getState());
		}
		// Starts the list update service at most once per manager instance.
		if (!isStartUpdateListService) {
			isStartUpdateListService = true;
			Intent songListIntent = new Intent(MyApplication.getInstance(),
					UpdateSongListService.class);
			MyApplication.getInstance().startService(songListIntent);
		}
		return songList;
	}

	/** 获取相应类型的歌曲列表. 2:新歌 */
	public ArrayList getSongListByListType(String listType) {
		if (null == songList || songList.size() <= 0) {
			return null;
		}

		int size = songList.size();
		ArrayList songs = new ArrayList();
		for (int i = 0; i < size; i++) {
			SongDownloadInfo info = (SongDownloadInfo) songList.get(i);
			// A song is included when its list type contains the requested value, the same test
			// getSongNewSongList applies with "2".
			if (info.getListType().contains(listType)) {
				songs.add(info);
			}
		}
		return songs;
	}

	/** 获取相应歌手的歌曲列表 */
	public ArrayList getSongListBySinger(String singer) {
		ArrayList list = null;
		if (singer == null) {
			return list;
		}
		// These labels are the ones getSingerListByType inserts at index 0.
		if ("所有男歌手".equals(singer)) {
			list = getSongListByType(1);
		} else if ("所有女歌手".equals(singer)) {
			list = getSongListByType(2);
		} else if ("所有组合".equals(singer)) {
			list = getSongListByType(3);
		} else if (null == songList) {
			return list;
		} else {

			int size = songList.size();
			list = new ArrayList();
			for (int i = 0; i < size; i++) {
				if (((SongDownloadInfo) songList.get(i)).getSinger().equals(
						singer)) {
					list.add((SongDownloadInfo) songList.get(i));
				}
			}
		}
		return list;
	}

	/** 获取相应类型的歌曲列表. 1:男；2:女；3:组合 */
	public ArrayList getSongListByType(int songType) {
		getSongList(); // 为了保障songList列表数据是最新的
		if (null == songList) {
			return null;
		}
		int size = songList.size();

		ArrayList songs = new ArrayList();
		for (int i = 0; i < size; i++) {
			SongDownloadInfo info = (SongDownloadInfo) songList.get(i);
			if (info.getSingerType() == songType) {
				songs.add(info);
			}
		}
		return songs;
	}

	/** 获取歌曲总共的条数 */
	public int getSongListSize() {
		if (songList == null)
			return 0;
		return songList.size();
	}

	/** 获取精彩好曲 */
	public List getSongNewSongList(int count) {
		getSongList(); // 为了保障songList列表数据是最新的
		if (songList == null || songList.size() <= 0)
			return null;
		int size = songList.size();
		List songs = new ArrayList();
		int songSize = 0;
		for (int i = 0; i < size; i++) {
			SongDownloadInfo info = (SongDownloadInfo) songList.get(i);
			if (info.getListType().contains("2")) {
				// Stops once count matches are taken; a count of 0 or less returns an empty list.
				if (songSize >= count) {
					break;
				}
				songSize++;
				songs.add(info);
			}
		}
		return songs;
	}

	private void parseXML() {
		InputStream inputStream = null;
		SongListHandler handler = new SongListHandler();
		File listFile = null;
		try {

			String path = FileUtils.getStoragePath() + "heroOK_lenovo"
					+ File.separator + "songlist_new";
			FileUtils.createParentDirs(path);
			listFile = new File(path);
			File oldFile = new File(FileUtils.getStoragePath()
					+ "heroOK_lenovo" + File.separator + "songlist");

			// A file under the old name songlist is removed whenever parsing runs.
			if (oldFile.exists()) {
				oldFile.delete();
			}
			// A cached songlist_new is reused as is; the server copy is fetched only when no file
			// exists.
			if (!listFile.exists()) {
				listFile.createNewFile();
				if (networkManager.download(AppHelper.SONG_LIST_URL, listFile)) {
					// A downloaded file shorter than 1000 bytes is treated as invalid: it is
					// scheduled for deletion at VM exit and the bundled resource is read now.
					if (listFile.length() < 1000) {
						listFile.deleteOnExit();
						inputStream = MyApplication.getInstance().getResources()
						.openRawResource(R.raw.songlist_new);
					} else {
						inputStream = new FileInputStream(listFile);
					}
				} else {
					if (listFile.exists())
						listFile.delete();
					inputStream = MyApplication.getInstance().getResources()
							.openRawResource(R.raw.songlist_new);
				}

			} else {
				inputStream = new FileInputStream(listFile);
			}

			// The whole stream is read in one call into a buffer sized by available().
			byte[] temp = new byte[inputStream.available()];
			inputStream.read(temp, 0, temp.length);
			// Fewer than 16 bytes: the cached file is deleted and the bundled resource is read
			// instead.
			if (temp.length < 16) {
				inputStream.close();
				listFile.delete();
				inputStream = MyApplication.getInstance().getResources()
						.openRawResource(R.raw.songlist_new);

				temp = new byte[inputStream.available()];
				inputStream.read(temp, 0, temp.length);
			}
			PacketCipher.getInstance(); // 确保解密器单例已创建
			// decrypt runs only when the first two bytes form the marker; otherwise the bytes are
			// parsed as plain XML.
			if (PacketCipher.isMarker(temp[0], temp[1])) {
				temp = PacketCipher.getInstance().decrypt(temp);
			}
			// Bytes become a String with the platform default charset before being parsed into
			// SongListHandler.
			Xml.parse(new String(temp), handler);
			songList = handler.getSongs();
		} catch (Exception e) {
			// Any failure, including a download or parse error, deletes the cached file so the
			// next parse fetches it again, then loads the bundled resource.
			if (listFile != null && listFile.exists())
				listFile.delete();
			parseRawFile();
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads only the bundled resource; content under 16 bytes or any exception leaves songList
	 * unchanged, and exceptions are dropped silently.
	 */
	private void parseRawFile() {
		InputStream inputStream = null;
		SongListHandler handler = new SongListHandler();
		try {
			inputStream = MyApplication.getInstance().getResources()
					.openRawResource(R.raw.songlist_new);
			byte[] temp = new byte[inputStream.available()];
			inputStream.read(temp, 0, temp.length);
			if (temp.length >= 16) {
				PacketCipher.getInstance(); // 确保解密器单例已创建
				if (PacketCipher.isMarker(temp[0], temp[1])) {

					temp = PacketCipher.getInstance().decrypt(temp);

				}
				Xml.parse(new String(temp), handler);
				songList = handler.getSongs();
			}

		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 设置歌曲列表文件是否从服务器上下载完成 */
	public void setNewVersionFileDownOver() {
		isNewVersionFileDownOver = true;
	}

	/**设置songList*/
	public void setSongList(ArrayList songList) {
		// Replaces the list reference directly; a non-empty list set here is what getSongList
		// returns until a new file is flagged.
		this.songList = songList;
	}

	public void setUpdateSongListStateListener(SongListStateListener listener) {
		this.listener = listener;
	}

	/** 更新歌曲状态 */
	public void updateSongListState(String songId, int state) {
		if (null == songList || songList.size() <= 0) {
			return;
		}
		boolean isListEnd = false;
		// -1 marks that no song with this id was found.
		int oldState = -1;
		for (int i = 0; i < songList.size() && !isListEnd; i++) {
			if (((SongDownloadInfo) songList.get(i)).getSongId().equals(songId)) {
				oldState = ((SongDownloadInfo) songList.get(i))
						.getDownloadState();
				((SongDownloadInfo) songList.get(i)).setDownloadState(state);
				isListEnd = true;
				break;
			}
		}
		// Example: a song moving from state 1 to 2 triggers onDone; setting 1 again, or an unknown
		// id, triggers nothing.
		if (oldState != -1 && oldState != state && null != listener) {
			listener.onDone(); // 歌曲状态改变，回调处理相应的操作
		}
	}
}
