/*
 * Keeps the recordings and their queued shares consistent across an in-memory TrackInfo list, a
 * queue of record names, and the SQLite tables record_new, record_queue, weibo_sina,
 * tencent_space, weibo_163 and renren. A caller queues a share through the long
 * updateDBAndListShareStateByRecordName overload, which writes the share fields, appends the name
 * to the queue and stores that target's credentials. startShareWeiboOfReordName then posts to
 * startHandler, which stops any running upload, marks the record with state 1 and runs
 * uploadRecord on a new HandlerThread. RecordShareTask reports back through onShareSucc or
 * onShareFail, which clear the current upload and start the record at the head of the queue. Share
 * states used here are 0 none, 1 uploading, 2 waiting and 3 shared. Each method that touches
 * dbHelper synchronizes on LOCK_OBJECT and closes the helper when it is done, and resultHandler
 * pushes the queue size to TabBar after each change.
 */
package com.app.hero.model.manager;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.PacketCipher;
import com.app.file.Preferences;
import com.app.file.TimeUtils;
import com.app.hero.context.MyApplication;
import com.app.hero.model.TrackInfo;
import com.app.hero.share.RecordShareTask;
import com.app.hero.tabbar.TabBar;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the recordings list, the share queue and the per-platform share tables in step with one
 * another.
 */
public class RecordManager implements UpdateWeiboInfoListener {
	/**
	 * Zero-length array used only as a monitor. Every method here that touches dbHelper
	 * synchronizes on it, so one method's dbHelper.close() cannot close the database while another
	 * method's statement is still running.
	 */
	private static final byte[] LOCK_OBJECT = new byte[0];

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static RecordManager instance = null;
	/**
	 * Set to true when uploadRecord begins a share. Cleared by onShareSucc, onShareFail,
	 * stopShareWeibo and cancelShareWeibo.
	 */
	private boolean isUpLoadIng = false;
	/**
	 * Bound to a worker looper by initThread; startShareWeiboOfRecordData replaces it each time a
	 * share starts.
	 */
	Handler recordHandler = null;
	private Handler startHandler = null;
	/**
	 * Created lazily by uploadRecord with this manager as its listener, then reused by later
	 * uploads. Set back to null whenever the running upload is cancelled, so the next upload
	 * builds a new task.
	 */
	private RecordShareTask shareWeiboService = null;
	/**
	 * Cache of record_new rows from the latest query. Each getRecordList* or getAllRecordList call
	 * replaces it, and it is null when that query matched no rows. Every lookup by recordName
	 * scans only this cache.
	 */
	private ArrayList recordList = null;
	/**
	 * Names waiting for or undergoing upload, in arrival order, mirrored by the record_queue
	 * table. The head entry is the next record to upload.
	 */
	private ArrayList shareRecordQueue = null;
	private RecordDatabaseHelper dbHelper = null;
	/**
	 * Set by insert and setCurrentLogInRecord. getCurrentLogInRecord resolves it by name against
	 * the current cache.
	 */
	private TrackInfo currentLogInfRecord = null;
	/**
	 * Non-null from the moment a share starts until success, failure, stop or cancel clears it.
	 * Only one upload is tracked at a time.
	 */
	TrackInfo currentUploadRecord = null;
	private RecordManagerListener recordManagerListener = null;
	
	/**
	 * Posted to recordHandler so uploadRecord, and through it the share call, runs on the worker
	 * thread rather than on startHandler's thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			uploadRecord();
		}
	};
	/**
	 * The message content is ignored. Each empty message refreshes the TabBar badge with the queue
	 * size on this handler's looper, whatever thread made the change.
	 */
	Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			TabBar.setRecordTaskCount(getOnOrWaitShareOverRecordSize());
		}
	};
	
	/**
	 * Private, so instances come only from getInstance. Any exception during setup is dropped, and
	 * a field not yet assigned at that point stays null.
	 */
	private RecordManager() {
		try{
			startHandler = new Handler();
			shareRecordQueue = new ArrayList();
			dbHelper = new RecordDatabaseHelper(MyApplication.getInstance());
		}catch(Exception e){}
	}

	/**
	 * Resets the share fields of this recording in record_new: shareContent becomes NULL, and
	 * shareState and shareType become 0. The tencentKey, attention and areaName columns are left
	 * as they are.
	 */
	private void cancleDBShare(String recordName){
		synchronized (LOCK_OBJECT) {
			Object[] initArgs = new Object[] {
					null,0,0,
					recordName
				};
			// The argument order must match the placeholders: content, state, type, then the name
			// in the WHERE clause.
			dbHelper.getWritableDatabase().execSQL("UPDATE record_new set shareContent=?,shareState=?,shareType=? WHERE recordName=?", initArgs);
			dbHelper.close();
		}
	}

	/**
	 * Clears the same three values in memory.
	 */
	private void cancleListShare(String recordName){
		// Only the first entry with this name is changed, because of the break.
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					((TrackInfo)recordList.get(i)).setShareContent(null);
					((TrackInfo)recordList.get(i)).setShareType(0);
					((TrackInfo)recordList.get(i)).setShareState(0);
					break;
				}
			}
		}
	}
	
	/**
	 * Clears the share from the cache and from record_new, then deletes the target row that
	 * matches shareType. Type 2 has no row to delete here, since the renren row is written only on
	 * success. The queue is left alone; cancelShareWeibo and updateFailState remove the name
	 * themselves.
	 */
	private void cancleShare(String recordName, int shareType) {
		cancleListShare(recordName);
		cancleDBShare(recordName);
		
		switch (shareType) {
			
		case 3:
			delItemFromSinaWTableOfRecordName(recordName);
			break;
			
		case 4:
			delItemFromTencentSpaceTableOfRecordName(recordName);
			break;
			
		case 5:			
			delItemFrom163WTableOfRecordName(recordName);
			break;

		default:
			break;
		}
		
		if (recordManagerListener != null) {
			recordManagerListener.updateUI();
		}
		// Refreshes the badge even though the queue is not changed here, since the callers remove
		// the name right afterwards.
		resultHandler.sendEmptyMessage(0);
	}
	
	private void clearCurrUploadData() {
		currentUploadRecord = null;
	}
	
	/**
	 * The delete helpers below come in pairs. The recordName forms serve cancel and delete of one
	 * recording, and the songId forms serve deleteBySongId, which removes every recording of a
	 * song.
	 */
	private void delItemFrom163WTableOfRecordName(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM weibo_163 WHERE recordName=?";
			Object[] initDataArgs= new Object[]{
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	private void delItemFrom163WTableOfSongID(String songId) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM weibo_163 WHERE songId=?";
			Object[] initDataArgs= new Object[]{
					songId
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * The renren table is keyed only by recordName, so deleteBySongId clears it one record at a
	 * time.
	 */
	private void delItemFromRenren(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM renren WHERE recordName=?";
			Object[] initDataArgs= new Object[]{
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	private void delItemFromSinaWTableOfRecordName(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM weibo_sina WHERE recordName=?";
			Object[] initDataArgs= new Object[]{
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	private void delItemFromSinaWTableOfSongID(String songId) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM weibo_sina WHERE songId=?";
			Object[] initDataArgs= new Object[]{
					songId
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	private void delItemFromTencentSpaceTableOfRecordName(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM tencent_space WHERE recordName=?";
			Object[] initDataArgs= new Object[]{
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	private void delItemFromTencentSpaceTableOfSongID(String songId) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM tencent_space WHERE songId=?";
			Object[] initDataArgs= new Object[]{
					songId
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * Removes the first matching name from the in-memory queue and every matching row from
	 * record_queue. insertItemToQueueAndDB refuses duplicates, so one removal from memory is
	 * enough. A null name does nothing.
	 */
	private void deletItemFromQueueAndDB(String recordName) {
		synchronized (LOCK_OBJECT) {
			if (recordName != null) {
				if (shareRecordQueue != null && shareRecordQueue.size() > 0) {
					int size = shareRecordQueue.size();
					// Caching the size is safe because the loop breaks right after its only
					// removal.
					for (int i = 0; i < size; i++) {
						if ( ((String)shareRecordQueue.get(i)).equals(recordName) ) {
							shareRecordQueue.remove(i);
							break;
						}
					}
				}

				String sql = "DELETE FROM record_queue WHERE recordName=?";
				Object[] initDataArgs= new Object[]{
						recordName
				}; 
				dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
				dbHelper.close();
			}
		}
	}

	/**
	 * Removes the record_new row. The cache is updated separately by deleteOfList.
	 */
	private void deleteOfDb(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "DELETE FROM record_new WHERE recordName=?";
			Object[] initDataArgs= new Object[]{
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}

	private void deleteOfList(String recordName) {
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					recordList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Builds the base path from the storage root and the recording name. For the name "abc", the
	 * files removed are the wav resolved from ".../record/abc", the three side files
	 * "abc_temptone", "abc_tempwordscore" and "abc_temptotalscore", and the wav resolved from
	 * "abc_r".
	 */
	private void deleteRecordFile(String recordName) {
		String basePath = FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/" + recordName;
		FileUtils.deleteFile(AppHelper.resolveWavPath(basePath));
		FileUtils.deleteFile(basePath + "_temptone");
		FileUtils.deleteFile(basePath + "_tempwordscore");
		FileUtils.deleteFile(basePath + "_temptotalscore");
		FileUtils.deleteFile(AppHelper.resolveWavPath(basePath + "_r"));
	}

	/**
	 * Returns {userid, access_token, access_token_scorket} from the newest row for the recording,
	 * taken by ordering on id descending. Returns null when there is no row or the read throws.
	 */
	private String[] getAccessTokenFromSinaWTable(String recordName) {
		String[] accessToken = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select userid,access_token,access_token_scorket from weibo_sina where recordName=? order by id desc";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						accessToken = new String[3];
						accessToken[0] = cursor.getString(0);
						accessToken[1] = cursor.getString(1);
						accessToken[2] = cursor.getString(2);
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs on every path, including an exception and an empty cursor, so the cursor
				// and the helper are always released.
				cursor.close();
				dbHelper.close();
			}
		}
		return accessToken;
	}
	
	/**
	 * This table is keyed by tencentKey, not recordName.
	 */
	private String[] getAccessTokenFromTencentTable(String tencentKey) {
		// Returns {access_token, open_id} from the first row for the key, or null when there is
		// none.
		String[] accessToken = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select access_token,open_id from tencent_space where tencentKey=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(tencentKey) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						accessToken = new String[2];
						accessToken[0] = cursor.getString(0);
						accessToken[1] = cursor.getString(1);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return accessToken;
	}

	/**
	 * Reverses insertItemTo163WTable. Each blob is decrypted on its own, so a failure leaves only
	 * that element null. The array itself is null only when no row exists.
	 */
	private String[] getAccount163WTable(String recordName) {
		String[] account163 = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select usrName,password from weibo_163 where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if ( cursor.moveToFirst()) {
						account163 = new String[2];
						String usrName = null;
						String password = null;
						try {
							byte[] decryptedName = PacketCipher.getInstance().decrypt(cursor.getBlob(0));
							if (decryptedName != null) {
								// Uses the platform default charset, which is the same one
								// getBytes() used when the value was encrypted.
								usrName = new String(decryptedName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							byte[] decryptedPassword = PacketCipher.getInstance().decrypt(cursor.getBlob(1));
							if (decryptedPassword != null) {
								password = new String(decryptedPassword);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						account163[0] = usrName;
						account163[1] = password;						
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return account163;
	}

	/**
	 * Has no locking of its own, so the first call is expected to come from a single thread.
	 */
	public static RecordManager getInstance() {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	/**
	 * Maps each row to a TrackInfo by column position 0 to 19. A change to record_new's column
	 * order therefore changes which value lands in each field. Returns null when the query matches
	 * no rows. If a read fails partway, the rows read so far are returned.
	 */
	private ArrayList getNewDBRecordList(String sql, String[] selectionArgs) {
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,
					selectionArgs);

			ArrayList newRecordList = new ArrayList();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						TrackInfo recordInfo = new TrackInfo();
						recordInfo.setId(cursor.getInt(0));
						recordInfo.setSongId(cursor.getString(1));
						recordInfo.setSongName(cursor.getString(2));
						recordInfo.setSinger(cursor.getString(3));
						recordInfo.setSongIndex(cursor.getString(4));
						recordInfo.setRecordName(cursor.getString(5));
						recordInfo.setAuthor(cursor.getString(6));
						recordInfo.setScore(cursor.getInt(7));
						recordInfo.setRecordLength(cursor.getString(8));
						recordInfo.setDate(cursor.getString(9));
						recordInfo.setTime(cursor.getString(10));
						recordInfo.setShareContent(cursor.getString(11));
						recordInfo.setShareState(cursor.getInt(12));
						recordInfo.setShareType(cursor.getInt(13));
						recordInfo.setSingId(cursor.getString(14));
						recordInfo.setTencentKey(cursor.getString(15));
						recordInfo.setSingOverState(cursor.getInt(16));
						recordInfo.setKuroOkAttention(cursor.getInt(17));
						recordInfo.setLenovoAttention(cursor.getInt(18));
						recordInfo.setAreaName(cursor.getString(19));
						
						newRecordList.add(recordInfo);
						cursor.moveToNext();
					}
				} else {
					// The finally block still runs on this early return, so the cursor and the
					// helper are closed.
					return null;
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}

			return newRecordList;
		}
	}
	
	/**
	 * Searches the cache only. The result is null for a null name, for an empty cache, or for a
	 * recording missing from the last filtered query.
	 */
	private TrackInfo getRecordDataByRecordName(String recordName) {
		TrackInfo recordInfo = null;
		
		if (recordName == null) {
			
		} else if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					recordInfo = (TrackInfo)recordList.get(i);
					break;
				}
			}
		}
		return recordInfo;
	}
	
	/**
	 * Returns 0 when the recording has no record_new row, which the callers treat like an unknown
	 * type.
	 */
	private int getShareTypeFromRecordOfRecordName(String recordName) {
		int shareType = 0;
		synchronized (LOCK_OBJECT) {
			String sql = "select shareType from record_new where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						shareType = cursor.getInt(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		
		return shareType;
	}
	
	/**
	 * Resolves the head of the queue against the cache. The result is null when the queue is empty
	 * or when the head's recording is absent from the current list, for example after
	 * getRecordListByAuthor loaded another author.
	 */
	private TrackInfo getWaitRecordData() {
		TrackInfo recordInfo = null;
		
		String recordName = null;
		if (shareRecordQueue != null && shareRecordQueue.size() > 0) {
			recordName = (String)shareRecordQueue.get(0);
		}
		
		if (recordName == null) {
			
		} else if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					recordInfo = (TrackInfo)recordList.get(i);
					break;
				}
			}
		}
		return recordInfo;
	}
	
	/**
	 * 初始化一个工作线程
	 */
	final void initThread() {
		// Each call starts a new thread with this same name.
		HandlerThread thread = new HandlerThread("myThread11");    //作用的则是产生一条工作线程
		thread.start(); 
		recordHandler = new Handler(thread.getLooper());    	// 将Handler绑定到的那个工作线程中
	}

	/**
	 * Both values are encrypted under an independently picked random key index. If encryption
	 * throws, including the NullPointerException from getBytes on a null argument, that column is
	 * stored as NULL.
	 */
	private void insertItemTo163WTable(String songId, String recordName,
			String account163, String password163, int shareState) {
		synchronized (LOCK_OBJECT) {
			String sql = "INSERT INTO weibo_163(songId,recordName,usrName,password,shareState) VALUES (?,?,?,?,?)";
			byte[] encryptedAccount = null;
			try {
				encryptedAccount = PacketCipher.getInstance().encrypt(PacketCipher.getInstance().pickRandomKeyIndex(),
						account163.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			byte[] encryptedPassword = null;
			try {
				encryptedPassword = PacketCipher.getInstance().encrypt(PacketCipher.getInstance().pickRandomKeyIndex(),
						password163.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Object[] initDataArgs= new Object[]{
					songId,
					recordName,
					encryptedAccount,
					encryptedPassword,
					shareState
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * Only the name is stored here. updateSongUrlToRenRenWTable fills in songUrl later.
	 */
	private void insertItemToRenren(String recordName) {
		synchronized (LOCK_OBJECT) {
			String sql = "INSERT INTO renren(recordName) VALUES (?)";
			Object[] initDataArgs= new Object[]{
					recordName,
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * The shareState given when queueing is copied, and updateSuccStateToSinaWeibo later sets it
	 * to 3 and adds weiboId and weiboUrl.
	 */
	private void insertItemToSinaWTable(String songId, String recordName,
			String uid, String accessToken, String accessTokenSecret, int shareState) {
		synchronized (LOCK_OBJECT) {
			String sql = "INSERT INTO weibo_sina(songId,recordName,userid,access_token,access_token_scorket,shareState) VALUES (?,?,?,?,?,?)";
			Object[] initDataArgs= new Object[]{
					songId,
					recordName,
					uid,
					accessToken,
					accessTokenSecret,
					shareState
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * The tencentKey stored here is the same key written to record_new just before, so
	 * uploadRecord can find this row again.
	 */
	private void insertItemToTencentSpaceTable(String songId, String recordName,
			String accessToken, String openId, int shareState, String tencentKey) {
		synchronized (LOCK_OBJECT) {
			String sql = "INSERT INTO tencent_space(songId,recordName,access_token,open_id,shareState,tencentKey) VALUES (?,?,?,?,?,?)";
			Object[] initDataArgs= new Object[]{
					songId,
					recordName,
					accessToken,
					openId,
					shareState,
					tencentKey
			}; 
			dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * Reads column 1 of each record_queue row as the name, in cursor order. Names are appended to
	 * whatever the in-memory queue already holds, with no check for names already present.
	 */
	private void loadShareRecordQueue() {
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from record_queue", null);
	
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						shareRecordQueue.add(cursor.getString(1));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Posting to startHandler runs the stop-then-start sequence on that handler's thread in order.
	 * Stopping the current upload marks it 2 (waiting) and drops shareWeiboService. The new record
	 * is then marked 1 (uploading) before the worker runs uploadRecord.
	 */
	private void startShareWeiboOfRecordData(final TrackInfo record) {
		startHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					//先停止当前作品的上传分享
					if (currentUploadRecord != null) {
						stopShareWeibo(currentUploadRecord.getRecordName());
					}
					//开始上传分享该作品
					if (record != null) {
						currentUploadRecord = record;
						updateDBAndListShareStateByRecordName(currentUploadRecord.getRecordName(), 1);
						// The handler is rebuilt for each share, so the runnable always goes to a
						// freshly started looper.
						recordHandler = null;
						initThread();// 初始化一个线程，保证分享接口在工作线程运行
						recordHandler.post(runnable);//执行上传分享的runnable
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Changes only the state column. updateDBAndListShareStateByRecordName pairs it with
	 * updateListShareState.
	 */
	private void updateDbShareState(String recordName, int shareState) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE record_new set shareState=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					shareState,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * Writes the whole share configuration in one UPDATE. Placeholder order: state, content, type,
	 * the two attention flags, area, and the name last.
	 */
	private void updateDbShareState(String recordName, String shareContent, int shareType,
			int shareState, int kuroOkAttention, int lenovoAttention, String areaName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE record_new set shareState=?,shareContent=?,shareType=?,kuroOkAttention=?,lenovoAttention=?,areaName=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					shareState,
					shareContent,
					shareType,
					kuroOkAttention,
					lenovoAttention,
					areaName,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * State 3 marks a finished share in record_new, the same value the per-target success updates
	 * use.
	 */
	private void updateDbSuccState(String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE record_new set shareState=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					3,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}
	
	/**
	 * In-memory mirror of the full updateDbShareState. Only the first cached entry with this name
	 * changes.
	 */
	private void updateListRecrodState(String recordName, String shareContent, int shareType, int shareState,
			int kuroOkAttention, int lenovoAttention, String areaName){
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					((TrackInfo)recordList.get(i)).setShareState(shareState);
					((TrackInfo)recordList.get(i)).setShareType(shareType);
					((TrackInfo)recordList.get(i)).setShareContent(shareContent);
					((TrackInfo)recordList.get(i)).setKuroOkAttention(kuroOkAttention);
					((TrackInfo)recordList.get(i)).setLenovoAttention(lenovoAttention);
					((TrackInfo)recordList.get(i)).setAreaName(areaName);
					break;
				}
			}
		}
	}

	private void updateListShareState(String recordName, int shareState) {
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					((TrackInfo)recordList.get(i)).setShareState(shareState);
					break;
				}
			}
		}
	}

	/**
	 * State 3 means shared, matching updateDbSuccState.
	 */
	private void updateListShareSuccState(String recordName) {
		if (recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					((TrackInfo)recordList.get(i)).setShareState(3);
					break;
				}
			}
		}
	}

	/**
	 * Saves the id and URL returned for the post together with state 3. get163WeiboIds and
	 * get163WeiboUrl read these columns back.
	 */
	private void updateSuccStateTo163Weibo(String weiboId, String weiboAddress, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE weibo_163 set weiboId=?, weiboUrl=?,shareState=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					weiboId,
					weiboAddress,
					3,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	private void updateSuccStateToSinaWeibo(String weiboId, String weiboAddress, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE weibo_sina set weiboId=?, weiboUrl=?,shareState=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					weiboId,
					weiboAddress,
					3,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * Only the state changes; tencent_space has no post id or URL written here.
	 */
	private void updateSuccStateToTencent(String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE tencent_space set shareState=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					3,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * Writes the key to record_new and to the cached record under one lock, so uploadRecord, which
	 * reads it from the cached record, matches the database.
	 */
	private void updateTencentKeyToDBAndList(String recordName, String tencentKey) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE record_new set tencentKey=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					tencentKey,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
			
			if (recordList != null && recordList.size() > 0) {
				for (int i = 0; i < recordList.size(); i++) {
					if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
						((TrackInfo)recordList.get(i)).setTencentKey(tencentKey);
						break;
					}
				}
			}
		}
	}

	/**
	 * 按分享类型上传分享当前作品
	 */
	final void uploadRecord() {
		System.out.println("___________________________uploadRecord to weibo");
		// Both fields are read once: stop and cancel on the main thread may set them to null meanwhile.
		TrackInfo record = currentUploadRecord;
		RecordShareTask service = shareWeiboService;
		if (record != null) {
			// Set before the credentials are looked up, so isUPLoading reports true while the
			// share call is running.
			isUpLoadIng = true;
			// A task kept from an earlier upload is reused. Only a stop or cancel clears it.
			if (service == null) { 
				service = shareWeiboService = new RecordShareTask();
				service.setListener(this);
			}
			
			// shareType 2 is renren, 3 weibo_sina, 4 tencent_space, 5 weibo_163. Any other value
			// does nothing, and isUpLoadIng stays true.
			switch (record.getShareType()) {
			
			case 2:
					// Renren takes the stored user id from preferences, which defaults to "0", and
					// no tokens.
					String uid = Preferences.getString(Preferences.renRenUserIdKey, "0");
					service.shareRecording(record, uid, null, null, record.getShareContent());
				break;
				
			case 3:
					String []accessTokens = getAccessTokenFromSinaWTable(record.getRecordName());
					// Arguments are passed in column order: userid, access_token, then
					// access_token_scorket.
					service.shareRecording(record, accessTokens[0], accessTokens[1], accessTokens[2], record.getShareContent());
				break;
				
			case 4:
					// Looked up by the tencentKey stored with the record when the share was queued.
					String []tencentAccessTokens = getAccessTokenFromTencentTable(record.getTencentKey());
					service.shareRecording(record, "0", tencentAccessTokens[0], tencentAccessTokens[1], record.getShareContent());
				break;
				
			case 5:
					// Either element may be null when its decryption failed, and it is passed on
					// unchanged.
					String []account163 = getAccount163WTable(record.getRecordName());
					service.shareRecording(record, "0", account163[0], account163[1], record.getShareContent());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * For the recording being uploaded, it cancels and drops the share task. Unlike
	 * stopShareWeibo, it does not mark the recording as waiting. Any recording is then removed
	 * from the queue and its share fields and target row are reset. No next upload is started
	 * here.
	 */
	public void cancelShareWeibo(String recordName, int shareType) {
		if (recordName == null ) {
			
		} else {
			if (currentUploadRecord != null && currentUploadRecord.getRecordName().equals(recordName)) {
				isUpLoadIng = false;
				if (shareWeiboService != null) {
					shareWeiboService.cancel();
					shareWeiboService = null;
				}
				
				clearCurrUploadData();
			}
			
			//从队列中删除此项作品
			deletItemFromQueueAndDB(recordName);
			cancleShare(recordName, shareType);
		}
	}

	/**
	 * Checks only the cache, so a recording present in record_new but outside the last filtered
	 * list reports false.
	 */
	public boolean checkRecordisExist(String recordName) {
		if (recordList != null && recordList.size() > 0) {
			int size = recordList.size();
			for (int i = 0; i < size; i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * The upload is stopped first so the share task is cancelled before its rows and files
	 * disappear. The state 2 that stopShareWeibo writes is removed right afterwards with the
	 * record_new row.
	 */
	public void delete(String recordName) {
		stopShareWeibo(recordName);
		deleteOfList(recordName);
		deleteOfDb(recordName);
		deleteRecordFile(recordName);
		deletItemFromQueueAndDB(recordName);
		delItemFrom163WTableOfRecordName(recordName);
		delItemFromSinaWTableOfRecordName(recordName);
		delItemFromRenren(recordName);
		resultHandler.sendEmptyMessage(0);
	}
	
	/**
	 * The matching rows are read first because their names are needed for the list, file, queue
	 * and renren cleanup. The song's rows are then deleted from record_new and the three
	 * songId-keyed tables in single statements. The nested methods lock the same monitor again,
	 * which Java monitors allow. When no recording matches, only the badge is refreshed.
	 */
	public void deleteBySongId(String songId) {
		synchronized (LOCK_OBJECT) {
			// This local variable hides the field, so the cache is changed only through
			// deleteOfList.
			ArrayList recordList = selectRecordBySongId(songId);
			if (recordList != null && recordList.size() > 0) {
				for (int i = 0; i < recordList.size(); i++) {
					String recordName = ((TrackInfo)recordList.get(i)).getRecordName();
					deleteOfList(recordName);
					deleteRecordFile(recordName);
					stopShareWeibo(recordName);
					deletItemFromQueueAndDB(recordName);
					delItemFromRenren(recordName);
				}
				
				String sql = "delete from record_new where songId=?";
				Object[] initDataArgs= new Object[]{
						songId
				}; 
				dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
				dbHelper.close();
				
				delItemFrom163WTableOfSongID(songId);
				delItemFromSinaWTableOfSongID(songId);
				delItemFromTencentSpaceTableOfSongID(songId);
			}
			resultHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Returns {weiboUrl, resendNum, commentNum} as strings, or null when the recording has no
	 * weibo_163 row.
	 */
	public String[] get163WeiboCommentState(String recordName) {
		String[] commentState = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select weiboUrl,resendNum,commentNum from weibo_163 where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						commentState = new String[3];
						commentState[0] = cursor.getString(0);
						commentState[1] = cursor.getString(1);
						commentState[2] = cursor.getString(2);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return commentState;
	}
	
	/**
	 * Lists the post ids of successful weibo_163 shares, skipping rows whose id is null. Returns
	 * null instead of an empty list when none remain.
	 */
	public ArrayList get163WeiboIds() {
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select weiboId from weibo_163 where shareState=3", null);

			ArrayList weiboIds = new ArrayList();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if (cursor.getString(0) != null) {
							weiboIds.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
			
			// Null stands for "no ids", so callers check for null rather than for an empty list.
			return weiboIds.size() > 0 ? weiboIds : null;
		}
	}
	
	public String get163WeiboUrl(String recordName) {
		synchronized (LOCK_OBJECT) {
			String weiboUrl = null;
			String sql = "select weiboUrl from weibo_163 where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						weiboUrl = cursor.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
			return weiboUrl;
		}
	}

	/**
	 * Returns null when record_new is empty. Null and blank authors are skipped, so a table whose
	 * authors are all blank yields an empty list instead.
	 */
	public ArrayList getAllAuthor() {
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select distinct author from record_new",
					null);

			ArrayList authorList = new ArrayList();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String str = cursor.getString(0);
						if (str != null && !str.equals(""))
							authorList.add(str);
						cursor.moveToNext();
					}
				} else {
					return null;
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}

			return authorList;
		}
	}

	/**
	 * Replaces the cache with every row in table order, and the cache becomes null when the table
	 * is empty.
	 */
	public ArrayList getAllRecordList() {
		synchronized (LOCK_OBJECT) {
			recordList = null;
			recordList = getNewDBRecordList("select * from record_new", null);

			return recordList;
		}
	}

	/**
	 * Returns 0 for a null name, an empty cache or a recording missing from the cache, the same
	 * value as "not shared".
	 */
	public int getCurrRecordState(String recordName) {
		int type = 0;
		if (recordName != null && recordList != null && recordList.size() > 0) {
			for (int i = 0; i < recordList.size(); i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					type = ((TrackInfo)recordList.get(i)).getShareState();
					break;
				}
			}
		}
		return type;
	}
	
	/**
	 * Looks the name up again in the current cache, so the caller gets the instance now in the
	 * list, or null if a reload dropped it.
	 */
	public TrackInfo getCurrentLogInRecord() {
		TrackInfo currLogInRecord = null;
		if ( currentLogInfRecord != null ) {
			currLogInRecord = getRecordOfListByRecordName(currentLogInfRecord.getRecordName());
		}
		return currLogInRecord;
	}

	public String getCurrentUploadRecordName() {
		return currentUploadRecord == null ? null : currentUploadRecord.getRecordName();
	}

	/**
	 * Counts recordings that are waiting and the one uploading. A name leaves the queue only
	 * through updateSuccState, updateFailState, cancelShareWeibo or a delete.
	 */
	public int getOnOrWaitShareOverRecordSize() {
		int size = 0;
		if (shareRecordQueue != null) {
			size = shareRecordQueue.size();
		}
		return size;
	}

	public ArrayList getRecordList() {
		return recordList;
	}

	/**
	 * Replaces the cache with only this author's recordings, so later name lookups miss other
	 * authors.
	 */
	public ArrayList getRecordListByAuthor(String author) {
		synchronized (LOCK_OBJECT) {
			recordList = null;
			String sql = "select * from record_new where author=?";
			recordList = getNewDBRecordList(sql, new String[] { String.valueOf(author) });

			return recordList;
		}
	}

	/**
	 * Highest score first; ties keep the order SQLite returns.
	 */
	public ArrayList getRecordListByScore() {
		synchronized (LOCK_OBJECT) {
			recordList = null;
			String sql = "select * from record_new order by score desc";
			recordList = getNewDBRecordList(sql, null);

			return recordList;
		}
	}

	/**
	 * Sorts by songIndex, then songName, and newest recording first within a song.
	 */
	public ArrayList getRecordListBySongIndex() {
		synchronized (LOCK_OBJECT) {
			recordList = null;
			String sql = "select * from record_new order by songIndex asc, songName asc, id desc";
			recordList = getNewDBRecordList(sql, null);

			return recordList;
		}
	}

	/**
	 * Treats the id order as time order, newest first.
	 */
	public ArrayList getRecordListByTime() {
		synchronized (LOCK_OBJECT) {
			recordList = null;
			String sql = "select * from record_new order by id desc";
			recordList = getNewDBRecordList(sql, null);

			return recordList;
		}
	}

	/**
	 * Has no break, so with duplicate names the last match in the cache wins.
	 */
	public TrackInfo getRecordOfListByRecordName(String recordName) {
		TrackInfo newRecord = null;
		if (recordList != null && recordList.size() > 0) {
			int size = recordList.size();
			for (int i = 0; i < size; i++) {
				if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
					newRecord = (TrackInfo)recordList.get(i);
				}
			}
		}
		return newRecord;
	}

	/**
	 * Same layout as get163WeiboCommentState: {weiboUrl, resendNum, commentNum}, or null without a
	 * row.
	 */
	public String[] getSinaWeiboCommentState(String recordName) {
		String[] commentState = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select weiboUrl,resendNum,commentNum from weibo_sina where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						commentState = new String[3];
						commentState[0] = cursor.getString(0);
						commentState[1] = cursor.getString(1);
						commentState[2] = cursor.getString(2);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return commentState;
	}
	
	public String getSinaWeiboUrl(String recordName) {
		synchronized (LOCK_OBJECT) {
			String weiboUrl = null;
			String sql = "select weiboUrl from weibo_sina where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						weiboUrl = cursor.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
			return weiboUrl;
		}
	}

	/**
	 * Keyed by songUrl rather than recordName. Returns 0 when no row matches.
	 */
	public int getSingIdFrom163WTable(String songUrl) {
		int singId = 0;
		synchronized (LOCK_OBJECT) {
			String sql = "select singId from weibo_163 where songUrl=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(songUrl) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						singId = cursor.getInt(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return singId;
	}

	public String getSongUrlFrom163WTable(String recordName) {
		String songUrl = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select songUrl from weibo_163 where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						songUrl = cursor.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return songUrl;
	}
	
	public String getSongUrlFromRenRenWTable(String recordName) {
		String songUrl = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select songUrl from renren where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						songUrl = cursor.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return songUrl;
	}

	/**
	 * Returns {songUrl, mp3Url}, or null when there is no row or songUrl is null, even if mp3Url
	 * is set.
	 */
	public String[] getSongUrlFromSinaWTable(String recordName) {
		String[] songUrls = null;
		synchronized (LOCK_OBJECT) {
			// Both columns are written by updateSongUrlToSianWTable.
			String sql = "select songUrl ,mp3Url from weibo_sina where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						try {
							songUrls = new String[2];
							songUrls[0] = cursor.getString(0);
							songUrls[1] = cursor.getString(1);
							if (songUrls[0] == null){
								songUrls = null;
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return songUrls;
	}
	
	public String getSongUrlFromTencentWTable(String recordName) {
		String songUrl = null;
		synchronized (LOCK_OBJECT) {
			String sql = "select songUrl from tencent_space where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						songUrl = cursor.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return songUrl;
	}

	/**
	 * Same rules as get163WeiboIds: only rows in state 3 with a non-null id count, and null means
	 * none.
	 */
	public ArrayList getsinaWeiboIds() {
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select weiboId from weibo_sina where shareState=3", null);

			ArrayList weiboIds = new ArrayList();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						if (cursor.getString(0) != null) {
							weiboIds.add(cursor.getString(0));
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
			
			return weiboIds.size() > 0 ? weiboIds : null;
		}
	}
	
	/**
	 * 将新作品设为当前作品，并加入列表和record_new表
	 */
	public void insert(TrackInfo newRecord) {
		synchronized (LOCK_OBJECT) {
			if (newRecord != null) {
				// The new recording becomes the current logged-in record before it is stored.
				currentLogInfRecord = newRecord;
				if (recordList == null) {
					recordList = new ArrayList();
				}
				// Appended at the end whatever sort the cache was loaded with.
				recordList.add(newRecord);
				
				// The singer is written into the album column, which getNewDBRecordList reads back
				// by position into setSinger. Share content, type, tencentKey and the attention
				// fields are not written here, so they keep the table's defaults.
				String sql = "INSERT INTO record_new(songId, songName, album, songIndex, recordName, author, score, recordLength, date, time,shareState,singOverState) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
				Object[] initDataArgs= new Object[]{
						newRecord.getSongId(),
						newRecord.getSongName(),
						newRecord.getSinger(),
						newRecord.getSongIndex(),
						newRecord.getRecordName(),
						newRecord.getAuthor(),
						newRecord.getScore(),
						newRecord.getRecordLength(),
						newRecord.getDate(),
						newRecord.getTime(),
						newRecord.getShareState(),
						newRecord.getSingOverState()
				}; 
				dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
				dbHelper.close();
			}
		}
	}

	/**
	 * Ignores null and names already queued, so each recording appears at most once, and appends
	 * at the tail to keep arrival order. The queue list must exist, which the constructor sets up.
	 */
	public void insertItemToQueueAndDB(String recordName) {
		synchronized (LOCK_OBJECT) {
			if (recordName != null && !shareRecordQueue.contains(recordName) ) {
				shareRecordQueue.add(recordName);
				String sql = "INSERT INTO record_queue(recordName) VALUES (?)";
				Object[] initDataArgs= new Object[]{
						recordName
				}; 
				dbHelper.getWritableDatabase().execSQL(sql, initDataArgs);
				dbHelper.close();
			}
		}
	}
	
	/**
	 * True only while a recording is being uploaded and its record_new row says type 2 (renren)
	 * with state 1 (uploading).
	 */
	public boolean isRenRenShareExits() {
		boolean isExist = false;
		synchronized (LOCK_OBJECT) {
			String recordName = null;
			
			if (currentUploadRecord != null) {
				recordName = currentUploadRecord.getRecordName();
			}
			
			if ( recordName != null ) {
				String sql = "select * from record_new where recordName=? and shareType=2 and shareState='1'";
				Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { recordName });
				try {
					if (cursor != null && cursor.getCount() > 0) {
						isExist = true;
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
					dbHelper.close();
				}
			}
		}
		return isExist;
	}

	/**
	 * A renren row exists only after a successful renren share, since updateSuccState is its only
	 * writer here.
	 */
	public boolean isRenrenContainsRecordName(String recordName) {
		boolean isExist = false;
		synchronized (LOCK_OBJECT) {
			String sql = "select * from renren where recordName=?";
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(recordName) });
			try {
				if (cursor != null && cursor.getCount() > 0) {
					isExist = true;
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		
		return isExist;
	}
	
	public boolean isUPLoading() {
		return isUpLoadIng;
	}

	@Override
	public void onShareFail() {
		// The current upload is cleared first, so the following startShareWeiboOfRecordData finds
		// nothing to stop and leaves the failed record's state unchanged.
		isUpLoadIng = false;
		clearCurrUploadData();
		resultHandler.sendEmptyMessage(0);
		// The next record is taken from the head of the queue and starts only if it is present in
		// the cache.
		TrackInfo record = getWaitRecordData();
		if (record != null) {
			startShareWeiboOfRecordData(record);
		}
	}

	@Override
	public void onShareSucc() {
		// Mirrors onShareFail. The queue entry is removed by updateSuccState, not here.
		isUpLoadIng = false;
		clearCurrUploadData();
		resultHandler.sendEmptyMessage(0);
		//如果队列中还存在没有分享作品的话则分享第一条作品
		
		TrackInfo record = getWaitRecordData();
		if (record != null) {
			System.out.println("________________________onShareSucc");
			startShareWeiboOfRecordData(record);
		}
	}

	/**
	 * Newest recording first. Returns null when the song has no recordings.
	 */
	public ArrayList selectRecordBySongId(String songId) {
		synchronized (LOCK_OBJECT) {
			String sql = "select * from record_new where songId=? order by id desc";
			return getNewDBRecordList(sql, new String[] { String.valueOf(songId) });
		}
	}

	public void setCurrentLogInRecord(TrackInfo currentRecord) {
		this.currentLogInfRecord = currentRecord;
	}

	public void setRecordManagerListener(RecordManagerListener recordManagerListener) {
		this.recordManagerListener = recordManagerListener;
	}

	/**
	 * Meant for restoring the persisted queue: every name in record_queue is appended to the
	 * in-memory queue and marked 2 (waiting) in record_new and in its target table. For example,
	 * with queue rows "a" (type 3) and "b" (type 2), both record_new rows become 2, weibo_sina's
	 * row for "a" becomes 2, and "b" has no target table to update.
	 */
	public void setRecordToWaitShareState() {
		synchronized (LOCK_OBJECT) {
			loadShareRecordQueue();
			if (shareRecordQueue != null && shareRecordQueue.size() > 0) {
				int size = shareRecordQueue.size();
				String sql = null;
				for (int i = 0; i < size; i++) {
					String recordName = (String)shareRecordQueue.get(i);
					// The lookup just after this closes the helper, so each loop pass reopens it
					// through getWritableDatabase.
					dbHelper.getWritableDatabase().execSQL("UPDATE record_new set shareState=2 WHERE recordName=?", new Object[] { recordName });
					
					int shareType = getShareTypeFromRecordOfRecordName(recordName);
					switch (shareType) {

					case 2:
						sql = null;
						break;
						
					case 3:
						sql = "UPDATE weibo_sina set shareState=2 WHERE recordName=?";
						break;
						
					case 4:
						sql = "UPDATE tencent_space set shareState=2 WHERE recordName=?";
						break;
						
					case 5:
						sql = "UPDATE weibo_163 set shareState=2 WHERE recordName=?";
						break;

					default:
						sql = null;
						break;
					}
					
					// The switch resets sql on every pass, so one recording's statement is never
					// reused for the next.
					if (sql != null) {
						dbHelper.getWritableDatabase().execSQL(sql, new Object[] { recordName });
					}
				}
				
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Works only for recordings in the cache. An unknown name does nothing and reports nothing.
	 */
	public void startShareWeiboOfReordName(String recordName) {
		TrackInfo record = getRecordDataByRecordName(recordName);
		if (record != null) {
			startShareWeiboOfRecordData(record);
		}
	}

	/**
	 * Acts only when the name is the one being uploaded. That recording goes back to state 2
	 * (waiting) and stays queued, so it can be started again.
	 */
	public void stopShareWeibo(final String recordName) {
		//该作品处于正在上传分享状态则停止上传当前作品
		if (recordName != null && currentUploadRecord != null && currentUploadRecord.getRecordName().equals(recordName) ) {
			isUpLoadIng = false;
			if (shareWeiboService != null) {
				shareWeiboService.cancel();
				shareWeiboService = null;
			}
			
			clearCurrUploadData();
			updateDBAndListShareStateByRecordName(recordName, 2);
		}
	}

	public void update163WeiboCommentData(String weiboId, int resentNum,
			int commentNum) {
		synchronized (LOCK_OBJECT) {

			Object[] weibo163Data = new Object[]{
					resentNum,commentNum,weiboId
			};
			// Unlike updateSinaWeiboCommentData, there is no null check on the id.
			dbHelper.getWritableDatabase().execSQL("UPDATE weibo_163 set resendNum=?, commentNum=? WHERE weiboId=?",weibo163Data);
			dbHelper.close();
		}
	}

	/**
	 * 将操作反馈到==>数据库
	 * 将操作反馈到==>列表
	 * @param recordName
	 */
	public void updateDBAndListNoShareStateByRecordName(String recordName) {
		if (recordName != null) {
			updateDbShareState(recordName, 0);
			updateListShareState(recordName, 0);
		}
	}
	
	/**
	 * 将操作反馈到==>数据库
	 * 将操作反馈到==>列表
	 * @param recordName
	 * @param shareState
	 */
	public void updateDBAndListShareStateByRecordName(String recordName,
			int shareState) {
		updateDbShareState(recordName, shareState);
		updateListShareState(recordName, shareState);
		if (recordManagerListener != null) {
			recordManagerListener.updateUI();
		}
		resultHandler.sendEmptyMessage(0);
	}

	/**
	 * 更新作品的分享状态，加入分享队列并写入对应的分享表
	 */
	public void updateDBAndListShareStateByRecordName(String songId,
			String recordName, String uidOrAccessToken, String accessToken1SecretOrAccount,
			String weiboAddress, int shareType, int shareState, String shareContent,
			int kuroOkAttention, int lenovoAttention, String areaName) {
		updateDbShareState(recordName, shareContent, shareType, shareState, kuroOkAttention, lenovoAttention, areaName);
		updateListRecrodState(recordName, shareContent, shareType, shareState, kuroOkAttention, lenovoAttention, areaName);
		if (recordManagerListener != null) {
			recordManagerListener.updateUI();
		}
		
		// Queued before the credentials are written; a duplicate name is not queued twice, but the
		// target row below is still inserted.
		insertItemToQueueAndDB(recordName);
		switch (shareType) {
			
		case 3:
			insertItemToSinaWTable(songId, recordName, weiboAddress, uidOrAccessToken, accessToken1SecretOrAccount, shareState);
			break;
			
		case 4:
			// The key is the time at queueing, down to the second (yyyyMMddHHmmss). It is written
			// to record_new and to the record before the tencent row, so uploadRecord can find the
			// row through the record's tencentKey.
			String tencentKey = TimeUtils.formatDate("yyyyMMddHHmmss", new Date());
			updateTencentKeyToDBAndList(recordName, tencentKey);
			insertItemToTencentSpaceTable(songId, recordName, uidOrAccessToken, accessToken1SecretOrAccount, shareState, tencentKey);
			break;
			
		case 5:
			insertItemTo163WTable(songId, recordName, uidOrAccessToken, accessToken1SecretOrAccount, shareState);
			break;

		default:
			break;
		}
		resultHandler.sendEmptyMessage(0);
	}

	/**
	 * Clears the share fields and the target row, then removes the name from the queue. The failed
	 * recording is not retried.
	 */
	public void updateFailState(String recordName, int shareType) {
		cancleShare(recordName, shareType);
		if (recordManagerListener != null) {
			recordManagerListener.updateUI();
		}
		deletItemFromQueueAndDB(recordName);
	}

	public void updateSinaWeiboCommentData(String weiboId, int resentNum,
			int commentNum) {
		synchronized (LOCK_OBJECT) {
			// A null id is skipped, since the UPDATE would match nothing.
			if (weiboId != null) {
				Object[] weiboSinaData = new Object[]{
						resentNum,commentNum,weiboId
				};
				dbHelper.getWritableDatabase().execSQL("UPDATE weibo_sina set resendNum=?, commentNum=? WHERE weiboId=?",weiboSinaData);
				dbHelper.close();
			}
		}
	}

	/**
	 * Fills in the uploaded song's URL and id. getSingIdFrom163WTable later looks the id up by
	 * this URL.
	 */
	public void updateSongUrlTo163WTable(String songUrl, int singId, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE weibo_163 set songUrl=? ,singId=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					songUrl,
					singId,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	public void updateSongUrlToRenRenWTable(String songUrl, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE renren set songUrl=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					songUrl,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}
	
	public void updateSongUrlToSianWTable(String songUrl, String mp3Url, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE weibo_sina set songUrl=?, mp3Url=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					songUrl,
					mp3Url,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}
	
	public void updateSongUrlToTencentWTable(String songUrl, String recordName) {
		synchronized (LOCK_OBJECT) {
			String updateStateSql = "UPDATE tencent_space set songUrl=? WHERE recordName=?";

			Object[] initDataArgs= new Object[]{
					songUrl,
					recordName
			}; 
			dbHelper.getWritableDatabase().execSQL(updateStateSql, initDataArgs);
			dbHelper.close();
		}
	}

	/**
	 * The database, the target table and the cache each move to state 3 before the name leaves the
	 * queue. For renren (type 2), its row is created only here, which is what
	 * isRenrenContainsRecordName checks.
	 */
	public void updateSuccState(String weiboId, String weiboUrl, String recordName, int shareType) {
		updateDbSuccState(recordName);
		
		switch (shareType) {

		case 2:
			insertItemToRenren(recordName);
			break;
			
		case 3:
			updateSuccStateToSinaWeibo(weiboId, weiboUrl, recordName);
			break;

		case 4:
			updateSuccStateToTencent(recordName);
			break;
			
		case 5:
			updateSuccStateTo163Weibo(weiboId, weiboUrl, recordName);
			break;

		default:
			break;
		}
		
		updateListShareSuccState(recordName);
		if (recordManagerListener != null) {
			recordManagerListener.updateUI();
		}
		deletItemFromQueueAndDB(recordName);
	}

	/**
	 * Writes the database first, then the first cached entry with this name, both under the lock.
	 */
	public void updatesingIdByRecordName(String recordName, String singId) {
		synchronized (LOCK_OBJECT) {
			Object[] singIdData = new Object[]{
					singId,recordName
			};
			dbHelper.getWritableDatabase().execSQL("UPDATE record_new set singId=? WHERE recordName=?",singIdData);
			dbHelper.close();
			
			if (recordList != null && recordList.size() > 0) {
				for (int i = 0; i < recordList.size(); i++) {
					if (((TrackInfo)recordList.get(i)).getRecordName().equals(recordName)) {
						((TrackInfo)recordList.get(i)).setSingId(singId);
						break;
					}
				}
			}
		}
	}

}
