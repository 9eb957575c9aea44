/*
 * Keeps a queue of song downloads in memory and in two SQLite tables, one for pending songs and
 * one for finished songs, and downloads each song's mp3, lyric and kr files in turn. startDownload
 * pauses the previous song and then runs downFiles on a fresh HandlerThread. The FileDownloader
 * reports progress, sizes, failure and completion back through the DownManagerUpdateListener
 * callbacks. Those callbacks update the lists and tables and post results to resultHandler, which
 * notifies the DownLoadListener and, on success, starts the next pending song. The shared fields
 * song, finishedSize, maxSize and lastPosition describe the song currently being downloaded.
 */
package com.app.hero.model.manager;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.PacketCipher;
import com.app.hero.context.MyApplication;
import com.app.hero.model.MediaItem;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.share.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownloadManager implements DownManagerUpdateListener{

	/**
	 * Message codes handled by resultHandler; they are negative, so they stay apart from the 0 to
	 * 99 progress percentages carried in msg.obj.
	 */
	public static final int DOWNLOAD_FAIL = -100;
	public static final int DOWNLOAD_PROGRESS = -101;
	public static final int DOWNLOAD_SUCCESS = -102;
	public static final int DOWNLOAD_CHANGE_STATE = -103;
	
	/**
	 * Every read or write of dbHelper in this class holds this lock, and the helper is closed
	 * again before the lock is released.
	 */
	private static final byte[] LOCK_OBJECT = new byte[0];
	private static DownloadManager instance = null;
	/**
	 * Set to true when the download runnable starts, and set back to false on completion, on pause
	 * and on failure.
	 */
	public boolean isDownloading = false;
	/**
	 * Last percentage sent in a DOWNLOAD_PROGRESS message, so that a new message goes out only
	 * when the whole-number percent changes.
	 */
	int lastPosition = 0;
	/**
	 * Bytes of the phases already finished for the current song; downFiles sets it to 0 for the
	 * mp3, to the mp3 size for the lyric, and to mp3 plus lyric size for the kr.
	 */
	int finishedSize = 0;
	private int maxSize = 0;
	/**
	 * The song being downloaded; resultHandler sets it to null after a success.
	 */
	SongDownloadInfo song = null;
	/**
	 * Id of the song that was current when startDownload replaced it, so that the posted start
	 * task can pause that song first.
	 */
	String lastSongId = null;
	Handler downHandler = null;
	/**
	 * Created in the constructor without a looper argument, so it posts to the looper of the
	 * thread that first called getInstence.
	 */
	private Handler startHandler = null;
	private DownDatabaseHelper dbHelper = null;
	private FileDownloader fileDownloader = null;
	DownLoadListener downloadListener = null;
	/**
	 * Lazily built by getAllDownloadTask as the pending items followed by the finished items.
	 */
	private ArrayList allTaskList = null;
	ArrayList undownTaskList = null;
	private ArrayList downedTaskList = null;
	
	/**
	 * Lazy singleton; the first call builds the database helper, the lists and the FileDownloader.
	 */
	public static DownloadManager getInstence() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		
		return instance;
	}
	
	/**
	 * Any exception here is only printed, so later calls may find some fields still null.
	 */
	private DownloadManager() {
		try {
			dbHelper=new DownDatabaseHelper(MyApplication.getInstance());
			startHandler = new Handler();
			undownTaskList = new ArrayList<MediaItem>();
			downedTaskList = new ArrayList<MediaItem>();
			fileDownloader = new FileDownloader(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the song's row from the pending table, then closes the helper inside the lock.
	 */
	private void delItemFormUndownDB(String songID) {
		synchronized (LOCK_OBJECT) {
			Object[] args={songID};
			dbHelper.getWritableDatabase().execSQL("DELETE FROM undown_tb WHERE songId=?", args);
			dbHelper.close();
		}
	}
	
	private void delItemFormdownedDB(String songID) {
		synchronized (LOCK_OBJECT) {
			Object[] args={songID};
			dbHelper.getWritableDatabase().execSQL("DELETE FROM downed_tb WHERE songId=?", args);
			dbHelper.close();
		}
	}

	/**
	 * Downloads one phase per call and chooses the phase from what already exists on disk. Once
	 * the mp3, lyric and kr are all present, it encrypts the temporary lyric and kr files into
	 * their final names, marks the song done at 100 with state 3, and posts DOWNLOAD_SUCCESS. Any
	 * exception goes to onDownFail.
	 */
	final void downFiles() {
		if (song != null) {
			// pauseCurrentDownloadSong sets fileDownloader to null, so a resumed download needs a
			// new one.
			if (fileDownloader == null) {
				fileDownloader = new FileDownloader(this);
			}
			
			// The mp3 is saved under the bare song id, while the lyric and kr are saved under
			// temporary suffixes until they are encrypted.
			String songPath = FileUtils.getStoragePath() + "heroOK_lenovo/song" + "/" + song.getSongId();
			String lyricTempPath = FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + song.getSongId() + ".lrc" + ".templrc";
			String krTempPath = FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/" + song.getSongId() + ".kr" + ".tempkr";
			String lyricPath = FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + song.getSongId() + ".lrc";
			String krPath = FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/" + song.getSongId() + ".kr";
			// onUpdateMp3Size, onUpdateLrcSize and onUpdateKrSize write these sizes, and each one
			// recomputes this sum.
			maxSize = 0 + song.getMp3Size() + song.getLrcSize() + song.getKrSize();
			FileUtils.createParentDirs(songPath);
			FileUtils.createParentDirs(lyricTempPath);
			FileUtils.createParentDirs(krTempPath);
			
			File songFile = new File(songPath);
			File lyricTempFile = new File(lyricTempPath);
			File krTempFile = new File(krTempPath);
			File lyricFile = new File(lyricPath);
			File krFile = new File(krPath);
			try {
				// The phases run in order: mp3, then lyric, then kr, then encryption. Each phase
				// ends in onDownOver, which calls downFiles again, so the existence and length
				// checks here pick the next phase. A partial file shorter than its expected size
				// is downloaded again. For the lyric phase finishedSize is the mp3 size; for the kr
				// phase it is the mp3 size plus the lyric size.
				if (!songFile.exists() || (songFile.exists() && songFile.length() < song.getMp3Size())) {//Mp3 not exist.
					finishedSize = 0;
					String url =  AppHelper.BGMUSIC_URL_BASE + song.getMp3Url();
					fileDownloader.start(url, songPath, song.getMp3Size());
				} else if (!lyricFile.exists() && (!lyricTempFile.exists() || (lyricTempFile.exists() && lyricTempFile.length() < song.getLrcSize()))) {
					//lyric not exist.
					finishedSize = 0 + song.getMp3Size();
					String url = AppHelper.LYRIC_URL_BASE + song.getLyricUrl();
					fileDownloader.start(url, lyricTempPath, song.getLrcSize());
				} else if (!krFile.exists() && (!krTempFile.exists() || (krTempFile.exists() && krTempFile.length() < song.getKrSize()))) {
					//kr not exist.
					finishedSize = 0 + song.getMp3Size() + song.getLrcSize();
					String url = AppHelper.KR_URL_BASE + song.getKrUrl();
					fileDownloader.start(url, krTempPath, song.getKrSize());
				} else {
					//encrypt.
					if (lyricTempFile.exists()) {
						// encryptFile writes to the path with the temporary suffix removed, so
						// after this the final .lrc exists and later calls skip the lyric phase.
						encryptFile(lyricTempFile, lyricTempPath);
						lyricTempFile.delete();
					}
					
					if (krTempFile.exists()) {
						encryptFile(krTempFile, krTempPath);
						krTempFile.delete();
					}
					
					// A full temporary file with no final file also reaches this branch, so an
					// interrupted run that had finished downloading only needs the encryption
					// step.
					finishedSize = 0;
					isDownloading = false;
    				updateGuageAndState(song.getSongId(), 100, 3);
					// Posted rather than handled here, so the listener and the start of the next
					// song run on resultHandler's looper.
					resultHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				}
			} catch (Exception e){
				e.printStackTrace();
				onDownFail();
			}
		}
	}
	
	/**
	 * Makes the output path by removing the temporary suffix; for example,
	 * ".../lrc/42.lrc.templrc" becomes ".../lrc/42.lrc". A path with neither suffix is ignored.
	 */
	private void encryptFile(File decryptFile, String encryptFilePath) {
		File encryptFile = null;
		InputStream is = null;
		OutputStream os = null;
		
		try {
			if (encryptFilePath.endsWith(".templrc") || encryptFilePath.endsWith(".tempkr")) {
				if (encryptFilePath.endsWith(".templrc")) { 
					encryptFile  = new File(encryptFilePath.substring(0, encryptFilePath.indexOf(".templrc")));
				} else if(encryptFilePath.endsWith(".tempkr")) { 
					encryptFile  = new File(encryptFilePath.substring(0, encryptFilePath.indexOf(".tempkr")));
				}
				
				encryptFile.deleteOnExit();
				is = new FileInputStream(decryptFile);
				os = new FileOutputStream(encryptFile);
				// The buffer is sized by available() and filled with a single read call, so the
				// whole file is held in memory at once.
				byte[] data = new byte[is.available()]; //读出所有内容
				is.read(data, 0, data.length); // 读到内存
				is.close();
				is = null;
				
				// Data under 16 bytes is not written to the output stream, which was already
				// opened above.
				if (data.length < 16) return;
				// If the first two bytes form a cipher marker, the data is copied unchanged
				// instead of being encrypted a second time.
				if (PacketCipher.getInstance().isMarker(data[0], data[1])) {
					os.write(data, 0, data.length);
					os.flush();
				} else {//加密
					// Each file is encrypted with a randomly chosen key index from the
					// PacketCipher.
					short index = PacketCipher.getInstance().pickRandomKeyIndex();
		    		byte[] newPacket = PacketCipher.getInstance().encrypt(index, data);
					os.write(newPacket, 0, newPacket.length);
					os.flush();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
				if (os != null) {
				    os.close();
				}
				if (is != null) {
				    is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends every row of the finished table to downedTaskList, newest id first; exceptions while
	 * reading are swallowed, and the cursor and helper are always closed.
	 */
	private void getDownloadedTaskDB() {
		synchronized (LOCK_OBJECT) {
			// 从数据库读取数据
			Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select * from downed_tb order by id desc", null);
			if (cursor!=null) {
				try {
					if (cursor.getCount()>0) {
						// 游标的位置移动到第一行
						cursor.moveToFirst();
						// 循环每一行，并读取
						while (!cursor.isAfterLast()) {
							// Columns are read by position starting at 1, so the table column
							// order must match the argument order used in insertItemToUndownDB and
							// insertItemTodownedDB.
							MediaItem item = new MediaItem();
							item.setSongId(cursor.getString(1));//songId
							item.setSongName(cursor.getString(2));//songName
							item.setSinger(cursor.getString(3));//singer
							item.setAlbum(cursor.getString(4));
							item.setSongIndex(cursor.getString(5));
							item.setSongSize(cursor.getInt(6));
							item.setLrcSize(cursor.getInt(7));
							item.setOrgSongSize(cursor.getInt(8));
							item.setKrSize(cursor.getInt(9));
							item.setGuage(cursor.getInt(10));//guage
							item.setState(cursor.getInt(11));//state
							item.setMp3Url(cursor.getString(12));
							item.setOrgSongUrl(cursor.getString(13));
							item.setIconUrl(cursor.getString(14));
							item.setCoverflowUrl(cursor.getString(15));
							item.setLyricUrl(cursor.getString(16));
							item.setKrUrl(cursor.getString(17));
							downedTaskList.add(item);
							cursor.moveToNext();	
						}
					}
				} catch (Exception e) {
				} finally {
					// 关闭资源
					cursor.close();
					dbHelper.close();
				}
			}
		}
	}
	
	/**
	 * Builds a SongDownloadInfo from the first pending item whose id matches, taking the mp3 size
	 * from the item's songSize; it returns null when the id is not pending.
	 */
	private SongDownloadInfo getSongFromUndownTask(String songId) {
		if (undownTaskList.size() > 0) {
			int tempSize = undownTaskList.size();
			for(int i = 0; i < tempSize; i ++) {
				MediaItem item = (MediaItem) undownTaskList.get(i);
				if (item.getSongId().equals(songId)) {
					SongDownloadInfo song = new SongDownloadInfo();
					song.setSongId(songId);
					song.setSongName(item.getSongName());
					song.setMp3Url(item.getMp3Url());
					song.setLyricUrl(item.getLyricUrl());
					song.setOrgSongUrl(item.getOrgSongUrl());
					song.setKrUrl(item.getKrUrl());
					song.setMp3Size(item.getSongSize());
					song.setLrcSize(item.getLrcSize());
					// Progress is reset so the new song starts its progress from scratch.
					song.resetProgress();
					song.setKrSize(item.getKrSize());
					return song;
				}
			} 
		}
		return null;
	}
	
	/**
	 * Appends every row of the pending table to undownTaskList in the table's natural order;
	 * calling it twice would add each row twice.
	 */
	private void getUnDownloadTaskFromDB() {
		synchronized (LOCK_OBJECT) {
			// 从数据库读取数据
			Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select * from undown_tb", null);
			if (cursor!=null) {
				try {
					if (cursor.getCount()>0) {
						// 游标的位置移动到第一行
						cursor.moveToFirst();
						// 循环每一行，并读取
						while (!cursor.isAfterLast()) {
							MediaItem item = new MediaItem();
							item.setSongId(cursor.getString(1));//songId
							item.setSongName(cursor.getString(2));//songName
							item.setSinger(cursor.getString(3));//singer
							item.setAlbum(cursor.getString(4));
							item.setSongIndex(cursor.getString(5));
							item.setSongSize(cursor.getInt(6));
							item.setLrcSize(cursor.getInt(7));
							item.setOrgSongSize(cursor.getInt(8));
							item.setKrSize(cursor.getInt(9));
							item.setGuage(cursor.getInt(10));//guage
							item.setState(cursor.getInt(11));//state
							item.setMp3Url(cursor.getString(12));
							item.setOrgSongUrl(cursor.getString(13));
							item.setIconUrl(cursor.getString(14));
							item.setCoverflowUrl(cursor.getString(15));
							item.setLyricUrl(cursor.getString(16));
							item.setKrUrl(cursor.getString(17));
							undownTaskList.add(item);
							cursor.moveToNext();	
						}
					}
				} catch (Exception e) {
				} finally {
					// 关闭资源
					cursor.close();
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * 初始化线程
	 */
	final void initThread() {
		// Each call starts a new thread; the runnable quits this thread's looper when it finishes.
		HandlerThread myThread = new HandlerThread("myThread");
		myThread.start();
		downHandler = new Handler(myThread.getLooper());
	}
	
	/**
	 * 停止当前下载工作
	 */
	final void pauseCurrentDownloadSong(String songId) {
		// Does nothing when the downloader is already null, so a second pause of the same song has
		// no effect.
		try {
			if (fileDownloader != null && songId != null) {
				isDownloading = false;
				fileDownloader.cancel();
				// Dropping the downloader makes downFiles build a fresh one on resume.
				fileDownloader = null;
				// State 2 means paused, and the current gauge is kept so the item shows how far it
				// got.
				updateGuageAndState(songId, getGuageById(songId), 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the item in allTaskList only when the state differs, updating its state and gauge
	 * together.
	 */
	private void updateAllTaskGuageAndState(String songId, int guage, int state) {
		if (allTaskList != null && allTaskList.size() > 0) {
			int tempSize = allTaskList.size();
			for (int i = 0; i < tempSize; i++) {
				if (((MediaItem) allTaskList.get(i)).getSongId().equals(songId)) {
					if (state != ((MediaItem) allTaskList.get(i)).getState()) {
						((MediaItem) allTaskList.get(i)).setState(state);
						((MediaItem) allTaskList.get(i)).setGuage(guage);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Writes gauge and state together for one pending row.
	 */
	private void updateUnDownloadDb(String songid, int countValue, int state) {
		synchronized (LOCK_OBJECT){
			Object[] args = {countValue, state, songid};
			dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set guage=?, state=? WHERE songId=?", args );
			dbHelper.close();
		}
	}
	
	private void updateUnDownloadDbKrSize(String songid, int size) {
		synchronized (LOCK_OBJECT){
			Object[] args = {size, songid};
			dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set krSize=? WHERE songId=?", args);
			dbHelper.close();
		}
	}
	
	private void updateUnDownloadLrcDbSize(String songid, int size) {
		synchronized (LOCK_OBJECT){
			Object[] args = {size, songid};
			dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set lrcSize=? WHERE songId=?", args);
			dbHelper.close();
		}
	}
	
	private void updateUnDownloadMp3DbSize(String songid, int size) {
		synchronized (LOCK_OBJECT){
			Object[] args = {size, songid};
			dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set songSize=? WHERE songId=?", args);
			dbHelper.close();
		}
	}
	
	private void updateUnDownloadOrgMp3DbSize(String songid, int size) {
		synchronized (LOCK_OBJECT){
			Object[] args = {size, songid};
			dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set orgSongSize=? WHERE songId=?", args);
			dbHelper.close();
		}
	}
	
	/**
	 * Each of these helpers updates only the first pending item with the matching id, in memory;
	 * the matching DB writers above persist the same value.
	 */
	private void updateUndownloadTaskKrSize(String songId, int size) {
		if (undownTaskList != null && undownTaskList.size() > 0) {
			int tempSize = undownTaskList.size();
			for(int i = 0; i < tempSize; i ++) {
				if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
					((MediaItem) undownTaskList.get(i)).setKrSize(size);
					break;
				}
			}
		}
	}
	
	private void updateUndownloadTaskLrcSize(String songId, int size) {
		if (undownTaskList != null && undownTaskList.size() > 0) {
			int tempSize = undownTaskList.size();
			for(int i = 0; i < tempSize; i ++) {
				if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
					((MediaItem) undownTaskList.get(i)).setLrcSize(size);
					break;
				}
			}
		}
	}
	
	private void updateUndownloadTaskMp3Size(String songId, int size) {
		if (undownTaskList != null && undownTaskList.size() > 0) {
			int tempSize = undownTaskList.size();
			for(int i = 0; i < tempSize; i ++) {
				if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
					((MediaItem) undownTaskList.get(i)).setSongSize(size);
					break;
				}
			}
		}
	}
	
	private void updateUndownloadTaskOrgMp3Size(String songId, int size) {
		if (undownTaskList != null && undownTaskList.size() > 0) {
			int tempSize = undownTaskList.size();
			for(int i = 0; i < tempSize; i ++) {
				if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
					((MediaItem) undownTaskList.get(i)).setOrgSongSize(size);
					break;
				}
			}
		}
	}
	
	/**
	 * 取消下载
	 * @param songId
	 */
	public void cancelDownload(String songId) {
		// Only the song that is currently downloading has a FileDownloader to stop.
		if (song != null && song.getSongId().equals(songId)) {
			pauseCurrentDownloadSong(songId);
		}
		// Unlike deleteSong, cancelling also removes the temporary lyric and kr files of a partial
		// download.
		delete(songId);
		FileUtils.deleteFile(AppHelper.resolveMp3Path(FileUtils.getStoragePath() + "heroOK_lenovo/song" + "/" + songId));
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + songId + ".lrc");
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/" + songId + ".kr");
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/" + songId + ".kr" + ".tempkr");
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + songId + ".lrc" + ".templrc");
	}
	
	/**
	 * remove当前记录
	 * @param songId
	 */
	public void delete(String songId) {
		// Removes the first match from each of the three lists, plus the matching row in each
		// table, and resets the song's list state to 0; a missing id changes nothing.
		try {
			if (undownTaskList != null && undownTaskList.size() > 0) {
				int tempSize = undownTaskList.size();
				for (int i = 0 ; i < tempSize; i++) {
					if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
						// Removing inside the loop is fine here because the loop breaks right
						// after.
						undownTaskList.remove(i);
						delItemFormUndownDB(songId);
						break;
					}
				}
			}
			
			if (downedTaskList != null && downedTaskList.size() > 0) {
				int tempSize = downedTaskList.size();
				for (int i = 0 ; i < tempSize; i++) {
					if (((MediaItem) downedTaskList.get(i)).getSongId().equals(songId)) {
						downedTaskList.remove(i);
						delItemFormdownedDB(songId);
						break;
					}
				}
			}
			
			if (allTaskList != null && allTaskList.size() > 0) {
				int tempSize = allTaskList.size();
				for (int i = 0 ;i < tempSize; i++) {
					if (((MediaItem) allTaskList.get(i)).getSongId().equals(songId)) {
						allTaskList.remove(i);
						break;
					}
				}
			}
			
			SongListManager.getInstance().updateSongListState(songId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从数据库中删除
	 * @param songId
	 */
	public void deleteSong(String songId) {
		// Deletes the final mp3, lyric and kr files only; temporary files are left in place.
		delete(songId);//remove
		FileUtils.deleteFile(AppHelper.resolveMp3Path(FileUtils.getStoragePath() + "heroOK_lenovo/song" + "/" + songId));//del
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + songId + ".lrc");//del
		FileUtils.deleteFile(FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/" + songId + ".kr");//del
	}
	
	/**
	 * 获取下载任务列表
	 * @return
	 */
	public ArrayList getAllDownloadTask() {
		// On the first call the lists are loaded from the database and every song's state is
		// pushed to SongListManager. Later calls only rebuild from the in-memory lists.
		if (allTaskList == null) {
			allTaskList = new ArrayList<MediaItem>();
			getUnDownloadTaskFromDB();
			if (undownTaskList != null && undownTaskList.size() > 0) {
				allTaskList.addAll(undownTaskList);
			}
			
			getDownloadedTaskDB();
			if (downedTaskList != null && downedTaskList.size() > 0) {
				// Finished songs always follow pending ones, so pending downloads are listed
				// first.
				allTaskList.addAll(allTaskList.size(), downedTaskList);
			}
			for (int i = 0; i < allTaskList.size(); i++) {
				SongListManager.getInstance().updateSongListState(((MediaItem) allTaskList.get(i)).getSongId(), ((MediaItem) allTaskList.get(i)).getState());
			}
		} else {
			allTaskList.clear();
			if (undownTaskList != null && undownTaskList.size() > 0) {
				allTaskList.addAll(undownTaskList);
			}
			
			if (downedTaskList != null && downedTaskList.size() > 0) {
				allTaskList.addAll(allTaskList.size(), downedTaskList);
			}
		}
		
		// Callers get null rather than an empty list when there are no tasks.
		if (allTaskList != null && allTaskList.size() > 0) {
			return allTaskList;
		}

		return null;
	}
	
	/**
	 * Returns 0 when the song is not pending, for example when it has already moved to the
	 * finished list.
	 */
	public int getGuageById(String songId) {
		int guage = 0;
		try {
			if (undownTaskList.size() > 0) {
				int tempSize = undownTaskList.size();
				for(int i = 0; i < tempSize; i ++) {
					if (((MediaItem) undownTaskList.get(i)).getSongId().equals(songId)) {
						guage = ((MediaItem) undownTaskList.get(i)).getGuage();
						break;
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return guage;
	}
	
	public int getUndownTaskSize() {
		return undownTaskList.size();
	}
	
	/**
	 *  下载任务保存到数据库
	 */
	public void insertItemToUndownDB(MediaItem item) {
		synchronized (LOCK_OBJECT) {
			try {
				// allTaskList must already be built by getAllDownloadTask; a song already in any
				// list is skipped, which prevents duplicate rows.
				if (allTaskList.size() >= 0) {
					int tempSize = allTaskList.size();
					for (int i = 0; i < tempSize; i++) {
						if (((MediaItem) allTaskList.get(i)).getSongId().equals(item.getSongId())) {
							return;
						}
					}
				}
				
				undownTaskList.add(item);
				// Rebuilds allTaskList so the new item appears before the database insert.
				getAllDownloadTask();
				Object[] args = {item.getSongId()//songID  1
								, item.getSongName()//songName 2
								, item.getSinger()//singer 3
								, item.getAlbum()//album 4
								, item.getSongIndex() //5
								, item.getSongSize() //6
								, item.getLrcSize() //7
								, item.getOrgSongSize() //8
								, item.getKrSize() //9
								, item.getGuage()//guage  10
								, item.getState()//state 11
								, item.getMp3Url() //12
								, item.getOrgSongUrl() //13
								, item.getIconUrl() //14
								, item.getCoverflowUrl() //15
								, item.getLyricUrl() //16
								, item.getKrUrl() //17
								};
				// The URLs are stored in the columns named song, orgSong, icon, coverflow, lrc and
				// backgroundImage, in the order of args above.
				dbHelper.getWritableDatabase().execSQL("INSERT INTO undown_tb(songId, songName, singer, album, songIndex, songSize, lrcSize,orgSongSize, krSize, guage,state,song,orgSong,icon,coverflow,lrc,backgroundImage) VALUES (?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
				dbHelper.close();
				
				SongListManager.getInstance().updateSongListState(item.getSongId(), item.getState());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void insertItemTodownedDB(MediaItem item) {
		synchronized (LOCK_OBJECT) {
			try {
				// Inserted at the front, which matches the newest-first order used when the
				// finished table is loaded.
				downedTaskList.add(0,item);
				Object[] args = {item.getSongId()//songID  1
						, item.getSongName()//songName 2
						, item.getSinger()//singer 3
						, item.getAlbum()//album 4
						, item.getSongIndex() //5
						, item.getSongSize() //6
						, item.getLrcSize() //7
						, item.getOrgSongSize() //8
						, item.getKrSize() //9
						, item.getGuage()//guage  10
						, item.getState()//state 11
						, item.getMp3Url() //12
						, item.getOrgSongUrl() //13
						, item.getIconUrl() //14
						, item.getCoverflowUrl() //15
						, item.getLyricUrl() //16
						, item.getKrUrl() //17
						};
				dbHelper.getWritableDatabase().execSQL("INSERT INTO downed_tb(songId, songName, singer, album, songIndex, songSize, lrcSize,orgSongSize, krSize, guage,state,song,orgSong,icon,coverflow,lrc,backgroundImage) VALUES (?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", args);
				dbHelper.close();
				
				SongListManager.getInstance().updateSongListState(item.getSongId(), item.getState());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that first built the manager.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// By now updateGuageAndState has removed the finished song from undownTaskList, so
			// index 0 is the next pending song.
			case DOWNLOAD_SUCCESS:
				if (downloadListener != null) {
					downloadListener.onOver(song);
				}
				song = null;
				if (undownTaskList.size() > 0) {
					startDownload(downloadListener, ((MediaItem) undownTaskList.get(0)).getSongId());
				} 
				break;
				
			case DOWNLOAD_PROGRESS:
				int guage = Integer.parseInt(msg.obj.toString());
				if (downloadListener != null) {
					downloadListener.onProgress(song, guage);
				}
				break;
				
			case DOWNLOAD_FAIL:
				// The toast tells the user the connection failed and asks them to check the
				// network.
				AppHelper.showToast(MyApplication.getInstance(), "连接失败，请检查您的网络");
				if (song != null) {
					// Pausing stores state 2 but leaves song set, so the failed song can be
					// resumed.
					pauseCurrentDownloadSong(song.getSongId());
				} 
				isDownloading = false;
				
				if (downloadListener != null && song != null) {
					downloadListener.onException(song);
				}
				break;
				
			case DOWNLOAD_CHANGE_STATE:
				if (downloadListener != null) {
					downloadListener.onChangeUpdate();
				}
				break;
			}
		}
	};

	@Override
	public void onDownFail() {
		resultHandler.sendEmptyMessage(DOWNLOAD_FAIL);
	}

	@Override
	public void onDownIng(int downloadedSize) {
		// Ignores progress once the song's download state is 3.
		if (song != null && song.getDownloadState() != 3) {
			// Returns early to avoid dividing by zero while the sizes are still unknown.
			if (maxSize <= 0) return;
			// Percent over all three files together. finishedSize holds the bytes of the phases
			// already finished. For example, with an mp3 of 4000 bytes and lyric and kr files of
			// 500 bytes each, maxSize is 5000; 250 bytes into the lyric gives (4000 + 250) * 100 /
			// 5000 = 85.
			int position = (finishedSize + downloadedSize) * 100 / maxSize;
			
			// 100 is reserved for the completion step in downFiles, after encryption.
			if (position > 99) {
				position = 99;
			}
			
			if (position != lastPosition) {
				lastPosition = position;
				// updateGuage saves the gauge to the database only at multiples of 10.
				updateGuage(song.getSongId(), position);
				Message msgMessage = resultHandler.obtainMessage();
				msgMessage.what = DOWNLOAD_PROGRESS;
				msgMessage.obj = position;
				resultHandler.sendMessage(msgMessage);
			}
		}
	}

	@Override
	public void onDownOver(int guage) {
		// Starts the next phase or, after the kr file, the encryption and completion step.
		downFiles();
	}

	@Override
	public void onUpdateKrSize(int size) {
		if (song != null) {
			song.setKrSize(size);
			// Each size callback recomputes the total, so later progress percentages use the new
			// size.
			maxSize = 0 + song.getMp3Size() + song.getLrcSize() + song.getKrSize();
			updateUndownloadTaskKrSize(song.getSongId(), size);
			updateUnDownloadDbKrSize(song.getSongId(), size);
		}
	}

	@Override
	public void onUpdateLrcSize(int size) {
		if (song != null) {
			song.setLrcSize(size);
			maxSize = 0 + song.getMp3Size() + song.getLrcSize() + song.getKrSize();
			updateUndownloadTaskLrcSize(song.getSongId(), size);
			updateUnDownloadLrcDbSize(song.getSongId(), size);
		}
	}

	@Override
	public void onUpdateMp3Size(int size) {
		if (song != null) {
			song.setMp3Size(size);
			maxSize = 0 + song.getMp3Size() + song.getLrcSize() + song.getKrSize();
			updateUndownloadTaskMp3Size(song.getSongId(), size);
			updateUnDownloadMp3DbSize(song.getSongId(), size);
		}
	}

	@Override
	public void onUpdateOrgMp3Size(int size) {
		if (song != null) {
			// The org size is saved only to the list and table; the song's own size fields are
			// left as they are.
			song.resetProgress();
			maxSize = 0 + song.getMp3Size() + song.getLrcSize() + song.getKrSize();
			updateUndownloadTaskOrgMp3Size(song.getSongId(), size);
			updateUnDownloadOrgMp3DbSize(song.getSongId(), size);
		}
	}
	
	public void pauseAndSaveCurrDowningTask() {
		if (song != null) {
			pauseCurrentDownloadSong(song.getSongId());
		}
	}

	public void setDownloadListener(DownLoadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	public void startDownload(DownLoadListener downloadListener, final SongDownloadInfo song) {
		// Without enough storage the call does nothing, and neither the listener nor the current
		// song changes.
		if (FileUtils.hasEnoughStorage()) {
			this.downloadListener = downloadListener;
			// The old id is captured here because this.song is replaced before the posted task
			// runs.
			if (this.song != null) {
				lastSongId = this.song.getSongId();
			} else {
				lastSongId = null;
			}
			
			this.song = song;
			// Posting defers the pause and the thread start to startHandler's looper. A null song,
			// such as an unknown id, only pauses the previous download.
			startHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						pauseCurrentDownloadSong(lastSongId);
						if (song != null) {
							updateGuageAndState(song.getSongId(), getGuageById(song.getSongId()), 1);
							// A new thread is started for each download, and the runnable quits
							// the old one when it ends.
							downHandler = null;
							initThread();
							downHandler.post(runnable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} 

	}
	
	
	public void startDownload(DownLoadListener downloadListener, String songId) {
		// Looks the id up among pending tasks; an unknown id passes null and only pauses the
		// current song.
		startDownload(downloadListener, getSongFromUndownTask(songId));
	}

	
	/**
	 * Updates the gauge of the pending item in memory on every call. For example, 37 is kept in
	 * memory only, while 40 is also written to the table.
	 */
	public void updateGuage(String id, int countValue) {
		synchronized (LOCK_OBJECT) {
			if (undownTaskList.size() > 0) {
				int tempSize = undownTaskList.size();
				for(int i = 0; i < tempSize; i ++) {
					if (((MediaItem) undownTaskList.get(i)).getSongId().equals(id)) {
						((MediaItem) undownTaskList.get(i)).setGuage(countValue);
						break;
					}
				} 
				
				if (countValue % 10 == 0) {
					try {
						Object[] args = {countValue, id};
						dbHelper.getWritableDatabase().execSQL("UPDATE undown_tb set guage=? WHERE songId=?", args );
						dbHelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Applies a new state only when it differs from the stored one, then always posts
	 * DOWNLOAD_CHANGE_STATE. Errors are printed and rethrown as a plain Exception.
	 */
	public void updateGuageAndState(String id, int countValue, int state) throws Exception{
		try {
			SongListManager.getInstance().updateSongListState(id, state);
			if (undownTaskList != null && undownTaskList.size() > 0) {
				int tempSize = undownTaskList.size();
				for(int i = 0; i < tempSize; i++) {
					if (((MediaItem) undownTaskList.get(i)).getSongId().equals(id)) {
						if (state != ((MediaItem) undownTaskList.get(i)).getState()) {
							((MediaItem) undownTaskList.get(i)).setState(state);
							((MediaItem) undownTaskList.get(i)).setGuage(countValue);
							// A finished song moves from the pending table and list to the front
							// of the finished ones, and allTaskList is rebuilt.
							if (countValue == 100 && state == 3) {//state 1:down,2:pause,3:downed 
								MediaItem item = (MediaItem) undownTaskList.get(i);
								delItemFormUndownDB(id);
								insertItemTodownedDB(item);
								undownTaskList.remove(i);
								getAllDownloadTask();
							} else {
								// Any other change is written to the pending table and mirrored
								// into allTaskList.
								updateUnDownloadDb(id, countValue, state);
								updateAllTaskGuageAndState(id, countValue, state);
							}
						} 
						break;
					}
				} 
			}
			resultHandler.sendEmptyMessage(DOWNLOAD_CHANGE_STATE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("updateGuageAndState exception");
		}
	}

	
	/**
	 * Sets every pending row to state 2 (paused), one row at a time by songId; the in-memory lists
	 * are not changed.
	 */
	public void updateTaskByState() {
		synchronized (LOCK_OBJECT) {
			try {
				Cursor cursor=dbHelper.getReadableDatabase().rawQuery("SELECT * FROM undown_tb",null);
				if (cursor!=null){
					try {
						if (cursor.getCount()>0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								String commands ="UPDATE undown_tb set state=2 WHERE songId=?";
								dbHelper.getWritableDatabase().execSQL(commands, new Object[]{cursor.getString(1)});
								cursor.moveToNext();	
							}
						}
					} catch (Exception e) {
					} finally {
						// 关闭资源
						cursor.close();
						dbHelper.close();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the HandlerThread from initThread, resetting the progress fields before the first
	 * phase.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lastPosition = 0;
			finishedSize = 0;
			isDownloading = true;
			downFiles();
			// The song's work ends here, so its thread from initThread is quit.
			Looper.myLooper().quit();
		}
	};
}
