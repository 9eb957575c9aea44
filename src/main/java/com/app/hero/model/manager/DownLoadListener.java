/*
 * Callbacks a download reports through: failure, progress with a total size, completion, and a
 * parameterless change notice.
 */
package com.app.hero.model.manager;

import com.app.hero.model.SongDownloadInfo;

/**
 * 歌曲下载状态的回调
 */
public interface DownLoadListener {
	/** 歌曲下载失败 */
	public void onException(SongDownloadInfo info);

	/** 歌曲下载进度变化 */
	public void onProgress(SongDownloadInfo info, int sizeTotal);

	/** 歌曲下载完成 */
	public void onOver(SongDownloadInfo info);

	public void onChangeUpdate();
}
