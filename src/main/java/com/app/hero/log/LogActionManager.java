/*
 * Queues usage-log entries in memory in one shared manager and uploads them in the background. The
 * create methods append typed entries under the manager's lock. startUploadLog starts a job on a
 * dedicated handler thread; every ten minutes it trims the queue to the newest 200 entries, sends
 * them in batches of 20 through getParam and LogNetworkManager, and removes only the batches the
 * server answers with succ. updateLastLog sends a list from an earlier session once on the same
 * thread and moves failed batches into the queue. saveAllLogAction hands the trimmed queue to
 * SaveLogTool to persist.
 */
package com.app.hero.log;

import com.app.file.ByteUtils;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

public class LogActionManager {
	
	public static final String INTENT_EXTRA_BUNDLE_KEY = "intent_bundle";
	public static final String INTENT_EXTRA_LOG_ACTION_KEY = "intent_log_action";
	
	/**
	 * Separates type, content and date inside one saved entry, and LOG_TO_LOG_SP separates saved
	 * entries; SaveLogTool uses both.
	 */
	public static final String LOG_ACTOIN_IN_SP = "&";
	public static final String LOG_TO_LOG_SP = ";";
	public static final String LOG_CONTENT_SP = "|";
	
	/**
	 * A batch counts as accepted only when the response body, decoded with the default charset,
	 * equals this text exactly; any other reply leaves the batch queued.
	 */
	private final String SUCC = "succ";
	
	/**
	 * Queue cap: before each upload run and each save, the oldest entries are dropped from the
	 * front until at most 200 remain.
	 */
	private final int ACTION_MAX_SIZE = 200;
	
	/**
	 * A run sends size/20 full batches and then one tail batch, so 45 entries go out as 20, 20 and
	 * 5.
	 */
	private final int PACKAGE_SIZE = 20;//每次上传包含多个item，此为item个数
	
	// Read and changed only under this manager's lock; the upload thread does not hold it while it sends.
	ArrayList<LogActionInfo> logActionList = null;
	
	private static LogActionManager instance = null;
	
	/**
	 * Ten minutes in milliseconds, used as the delay before the first upload and between later
	 * runs.
	 */
	private final long UPLOAD_TIME_SP = 10 * 60 * 1000;
	
	/**
	 * Type codes written as each entry's type, both in the upload body and in the saved string;
	 * codes 10 to 12, 14 and 16 are not defined in this class.
	 */
	private final int ACTION_GENERAL_DATA_COUNT = 1;//软件总启动次数
	private final int ACTION_BUTTON_CLICK_COUNT = 2;//玩法点击次数
	private final int ACTION_DOWNLOAD_SONG_COUNT = 3;//本地歌曲下载次数
	private final int ACTION_DELETE_SONG_COUNT = 4;//删除本地歌曲次数
	private final int ACTION_K_SONG_COUNT = 5;//K歌次数
	private final int ACTION_SINGING_LEAD = 6;//不同引导语句每日对打开和关闭
	private final int ACTION_RECORD_PALY = 7;//录音回放数量
	private final int ACTION_BLOG_UPLOAD=8;//分享到微博次数
	private final int ACTION_DELETE_RECORD=9;//删除录音的数量
	private final int ACTION_START_APP = 13;//启动app时
	private final int ACTION_SINGLE_BUY=15;
	private final int ACTION_TOUCH_SINGLE_BUY = 17;
	private final int ACTION_TO_LENOVO_LOG = 18;
	
	/**
	 * Stays null until initThread runs; every upload job is posted here and so runs one at a time
	 * on that thread.
	 */
	Handler handler = null;
	/**
	 * Periodic upload job; both branches repost it, so one start keeps it running for as long as
	 * the thread lives.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^upload log every 10 min logActionListsize:"+logActionList.size());
			if(logActionList.size()>0){
				// The trim keeps the newest 200: with 230 entries it removes indices 29 down to 0,
				// which are the 30 oldest.
				synchronized (LogActionManager.this) {
					if(logActionList.size()>ACTION_MAX_SIZE){
						for (int i = logActionList.size()-ACTION_MAX_SIZE-1; i >=0; i--) {
							logActionList.remove(i);
						}
					}
				}
				LogNetworkManager manager = new LogNetworkManager();
				ArrayList<LogActionInfo> tempLogList = new ArrayList<LogActionInfo>();
				int logIndex = 0;
				// Each pass sends the 20 entries at logIndex. On success they are removed and
				// later entries slide into logIndex; on failure logIndex steps past them. With 45
				// entries and a failed first batch, logIndex becomes 20 and the next batch is
				// indices 20 to 39.
				while(true){
					System.out.println("*****************logIndex:"+logIndex+",logSize:"+logActionList.size());
					if((logActionList.size()-logIndex)>=PACKAGE_SIZE){
						tempLogList.clear();
						synchronized (LogActionManager.this) {
							for (int i = logIndex; i < logIndex+PACKAGE_SIZE; i++) {
								tempLogList.add(logActionList.get(i));
							}
						}
						try {
							byte[] res = manager.sendPost("http://log.example/Interface/PitchTracking/UploadStatsDatas", getParam(tempLogList, SystemInfo.getResolution()));
							System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^upLoadlog res:"+new String(res));
							if(SUCC.equals(new String(res))){
								synchronized (LogActionManager.this) {
									// Removes from the highest index down, so the indices still to
									// be removed keep pointing at the same entries.
									for (int i = logIndex+PACKAGE_SIZE-1; i >=logIndex; i--) {
										logActionList.remove(i);
									}
								}
							}else{
								logIndex+=PACKAGE_SIZE;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A network exception is handled like a rejected reply: the batch
							// stays queued for the next run.
							logIndex+=PACKAGE_SIZE;
						}
					}else{
						break;
					}
				}
				// Sends the tail of fewer than 20 entries past logIndex; it is sent even when
				// empty, which gives a body with a log count of 0.
				tempLogList.clear();
				synchronized (LogActionManager.this) {
					for (int i = logIndex; i < logActionList.size(); i++) {
						tempLogList.add(logActionList.get(i));
					}
				}
				try {
					byte[] res = manager.sendPost("http://log.example/Interface/PitchTracking/UploadStatsDatas", getParam(tempLogList, SystemInfo.getResolution()));
					System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^upLoadlog res:"+new String(res));
					if(SUCC.equals(new String(res))){
						// Removes only the tail sent above. Failed full batches before logIndex
						// and entries added while it was sent stay queued.
						synchronized (LogActionManager.this) {
							for (int i = logIndex+tempLogList.size()-1; i >=logIndex; i--) {
								logActionList.remove(i);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.postDelayed(runnable, UPLOAD_TIME_SP);
			}else{
				handler.postDelayed(runnable, UPLOAD_TIME_SP);
			}
		}
	};
	
	private LogActionManager(){
		logActionList = new ArrayList<LogActionInfo>();
	}
	
	/**
	 * Creates the manager on the first call; every later caller gets the same instance and the
	 * same queue.
	 */
	public static LogActionManager getInstance(){
		if(instance == null){
			instance = new LogActionManager();
		}
		return instance;
	}
	
	/**
	 * Builds the binary upload body in two passes: it first encodes every field and adds up their
	 * lengths, then copies each piece into one array at a running offset destPs. The layout is
	 * channel id, IMEI length and bytes, platform, version name length and bytes, network mode,
	 * handset type length and bytes, resolution length and text, area length and text, and the
	 * entry count. Then, for each entry, come its type, content length and bytes, and date length
	 * and bytes. Integers go through ByteUtils.intToBytes, strings through getBytes with the
	 * default charset.
	 */
	final byte[] getParam(ArrayList<LogActionInfo> tempLogList,String resolution){
		System.out.println("*****************************tempLogList:"+tempLogList.size());
		int logCount = tempLogList.size();
		byte[] channelId = ByteUtils.intToBytes(SystemInfo.getChannelId());
		byte[] imeiNameLength = ByteUtils.intToBytes(SystemInfo.getIMEI().getBytes().length);
		byte[] imei = SystemInfo.getIMEI().getBytes();
		byte[] plateForm = ByteUtils.intToBytes(SystemInfo.getPlateForm());
		byte[] versionNameLength = ByteUtils.intToBytes(SystemInfo.getVersionName().getBytes().length);
		byte[] versionName = SystemInfo.getVersionName().getBytes();
		byte[] networkingMode = ByteUtils.intToBytes(SystemInfo.getNetWorkingMode());
		byte[] handsetTypeLength = ByteUtils.intToBytes(SystemInfo.getHandsetType().getBytes().length);
		byte[] handsetType = SystemInfo.getHandsetType().getBytes();
		// Takes the length in chars; for digits-and-X text from getResolution this equals the
		// UTF-8 byte count.
		byte[] resolutionLength = ByteUtils.intToBytes(resolution.length());
		byte[] resolutionInfo = resolution.getBytes();
		byte[] addressTownAreaLength = ByteUtils.intToBytes(SystemInfo.getAddressTownArea().getBytes().length);
		byte[] addressTownArea = SystemInfo.getAddressTownArea().getBytes();
		//日志个数和内容
		byte[] logCountCode = ByteUtils.intToBytes(logCount);
		byte[][] logTypeCode = new byte[logCount][];
		byte[][] logContentLengthCode = new byte[logCount][];
		byte[][] logContentCode = new byte[logCount][];
		byte[][] logDateLengthCode = new byte[logCount][];
		byte[][] logDataCode = new byte[logCount][];
		for (int i = 0; i < logCount; i++) {
			logTypeCode[i] = ByteUtils.intToBytes(tempLogList.get(i).getType());
			logContentLengthCode[i] = ByteUtils.intToBytes(tempLogList.get(i).getContent().getBytes().length);
			logContentCode[i] = tempLogList.get(i).getContent().getBytes();
			logDateLengthCode[i] = ByteUtils.intToBytes(tempLogList.get(i).getDateStr().getBytes().length);
			logDataCode[i] = tempLogList.get(i).getDateStr().getBytes();
		}
		// Must add up the same pieces that the copy steps below write; a missing term makes
		// arraycopy run past the end of param and throw.
		int paramLength = channelId.length+imeiNameLength.length+imei.length+plateForm.length+
				versionNameLength.length+versionName.length+
				networkingMode.length+handsetTypeLength.length+handsetType.length+
				resolutionLength.length+resolutionInfo.length+addressTownAreaLength.length
				+addressTownArea.length+logCountCode.length;
		for (int i = 0; i < logCount; i++) {
			paramLength+=logTypeCode[i].length+logContentLengthCode[i].length+logContentCode[i].length+
					logDateLengthCode[i].length+logDataCode[i].length;
		}
		byte[] param = new byte[paramLength];
		int destPs = 0;
		System.arraycopy(channelId, 0, param, destPs, channelId.length);
		destPs += channelId.length;
		System.arraycopy(imeiNameLength, 0, param, destPs, imeiNameLength.length);
		destPs += imeiNameLength.length;
		System.arraycopy(imei, 0, param, destPs, imei.length);
		destPs += imei.length;
		System.arraycopy(plateForm, 0, param, destPs, plateForm.length);
		destPs += plateForm.length;
		System.arraycopy(versionNameLength, 0, param, destPs, versionNameLength.length);
		destPs += versionNameLength.length;
		System.arraycopy(versionName, 0, param, destPs, versionName.length);
		destPs += versionName.length;
		System.arraycopy(networkingMode, 0, param, destPs, networkingMode.length);
		destPs += networkingMode.length;
		System.arraycopy(handsetTypeLength, 0, param, destPs, handsetTypeLength.length);
		destPs += handsetTypeLength.length;
		System.arraycopy(handsetType, 0, param, destPs, handsetType.length);
		destPs += handsetType.length;
		System.arraycopy(resolutionLength, 0, param, destPs, resolutionLength.length);
		destPs += resolutionLength.length;
		System.arraycopy(resolutionInfo, 0, param, destPs, resolutionInfo.length);
		destPs += resolutionInfo.length;
		System.arraycopy(addressTownAreaLength, 0, param, destPs, addressTownAreaLength.length);
		destPs += addressTownAreaLength.length;
		System.arraycopy(addressTownArea, 0, param, destPs, addressTownArea.length);
		destPs += addressTownArea.length;
		System.arraycopy(logCountCode, 0, param, destPs, logCountCode.length);
		destPs += logCountCode.length;
		for (int i = 0; i < logCount; i++) {
			System.arraycopy(logTypeCode[i], 0, param, destPs, logTypeCode[i].length);
			destPs += logTypeCode[i].length;
			System.arraycopy(logContentLengthCode[i], 0, param, destPs, logContentLengthCode[i].length);
			destPs += logContentLengthCode[i].length;
			System.arraycopy(logContentCode[i], 0, param, destPs, logContentCode[i].length);
			destPs += logContentCode[i].length;
			System.arraycopy(logDateLengthCode[i], 0, param, destPs, logDateLengthCode[i].length);
			destPs += logDateLengthCode[i].length;
			System.arraycopy(logDataCode[i], 0, param, destPs, logDataCode[i].length);
			destPs += logDataCode[i].length;
		}
		return param;
	}
	
	/**
	 * Starts a looper thread named myThread and binds handler to it; each call starts a new
	 * thread, so callers first check handler for null.
	 */
	private void initThread(){
		HandlerThread thread = new HandlerThread("myThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}
	
	/**
	 * Each create method appends one entry stamped with LogTools.getTodayStr while holding the
	 * manager's lock, which the upload thread also takes to copy or remove entries.
	 */
	public synchronized void createBlogUploadLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_BLOG_UPLOAD,value,LogTools.getTodayStr()));
	}

	public synchronized void createButtonClickCountLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_BUTTON_CLICK_COUNT,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createDeleteRecordLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_DELETE_RECORD,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createDeleteSongCountLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_DELETE_SONG_COUNT,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createDownloadSongCountLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_DOWNLOAD_SONG_COUNT,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createGeneralDataCountLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_GENERAL_DATA_COUNT,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createKSongCountLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_K_SONG_COUNT,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createRecordPalyLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_RECORD_PALY,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createSingingLeadLogAction(String value){
		logActionList.add(new LogActionInfo(ACTION_SINGING_LEAD,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createSingleBuy(String value){
		logActionList.add(new LogActionInfo(ACTION_SINGLE_BUY,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createTouchSingleBuy(String value){
		logActionList.add(new LogActionInfo(ACTION_TOUCH_SINGLE_BUY,value,LogTools.getTodayStr()));
	}
	
	public synchronized void createToLenovoLog(String value){
		logActionList.add(new LogActionInfo(ACTION_TO_LENOVO_LOG,value,LogTools.getTodayStr()));
	}
	
	/**
	 * Returns the live queue, not a copy; readers should hold the manager's lock while iterating
	 * because the upload thread changes it.
	 */
	public ArrayList<LogActionInfo> getLogActionList(){
		return logActionList;
	}
	
	/**
	 * Builds the start-app entry from the launch count but does not queue it; the caller decides
	 * where it goes.
	 */
	public LogActionInfo getStartAppLogAction() {
		return new LogActionInfo(ACTION_START_APP,GeneralDataManager.getInstance().getAppCount(),LogTools.getTodayStr());
	}
	
	/**
	 * Trims the queue to 200 and writes it through SaveLogTool while holding the lock, so no entry
	 * is added mid-write; the queue itself is not cleared.
	 */
	public synchronized void saveAllLogAction(){
		System.out.println("***********************logActionListsize1:"+logActionList.size());
		if(logActionList.size()>ACTION_MAX_SIZE){
			for (int i = logActionList.size()-ACTION_MAX_SIZE-1; i >=0; i--) {
				logActionList.remove(i);
			}
		}
		System.out.println("***********************logActionListsize2:"+logActionList.size());
		new SaveLogTool().onStart(logActionList);
	}
	
	/**
	 * Schedules the first upload ten minutes from now, not immediately; after that the job reposts
	 * itself.
	 */
	public void startUploadLog(){
		if(handler == null){
			initThread();
		}
		handler.postDelayed(runnable, UPLOAD_TIME_SP);
	}

	/**
	 * 更新上次未发送到日志信息
	 * @param tempList
	 */
	public void updateLastLog(final ArrayList<LogActionInfo> tempList) {
		// An empty list posts nothing. Otherwise a one-shot job on the upload thread sends the
		// list in batches of 20 and a tail; tempList is read later on that thread, so it must not
		// change after this call.
		if(tempList.size()>0){
			System.out.println("***********************logActionListsize1:"+logActionList.size());
			if(handler == null){
				initThread();
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					LogNetworkManager manager = new LogNetworkManager();
					ArrayList<LogActionInfo> tempLogList = new ArrayList<LogActionInfo>();
					int logIndex = 0;
					while(true){
						System.out.println("*****************logIndex:"+logIndex+",logSize:"+tempList.size());
						if((tempList.size()-logIndex)>=PACKAGE_SIZE){
							tempLogList.clear();
							for (int i = logIndex; i < logIndex+PACKAGE_SIZE; i++) {
								tempLogList.add(tempList.get(i));
							}
							// logIndex advances before sending, so each batch is tried only once
							// here; a failed batch moves into the queue for the periodic job
							// rather than being retried in this loop.
							logIndex+=PACKAGE_SIZE;
							try {
								byte[] res = manager.sendPost("http://log.example/Interface/PitchTracking/UploadStatsDatas", getParam(tempLogList, SystemInfo.getResolution()));
								System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^upLoadlog res:"+new String(res));
								if(!SUCC.equals(new String(res))){
									synchronized (LogActionManager.this) {
										// Failed entries go to the end of the queue, so the
										// 200-entry trim, which removes from the front, drops them
										// last.
										logActionList.addAll(tempLogList);
									}
									System.out.println("***********************logActionListsize11:"+logActionList.size());
								}
							} catch (Exception e) {
								e.printStackTrace();
								synchronized (LogActionManager.this) {
									logActionList.addAll(tempLogList);
								}
								System.out.println("***********************logActionListsize14:"+logActionList.size());
							}
						}else{
							break;
						}
					}
					tempLogList.clear();
					for (int i = logIndex; i < tempList.size(); i++) {
						tempLogList.add(tempList.get(i));
					}
					try {
						byte[] res = manager.sendPost("http://log.example/Interface/PitchTracking/UploadStatsDatas", getParam(tempLogList, SystemInfo.getResolution()));
						System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^upLoadlog res:"+new String(res));
						if(!SUCC.equals(new String(res))){
							synchronized (LogActionManager.this) {
								logActionList.addAll(tempLogList);
							}
							System.out.println("***********************logActionListsize12:"+logActionList.size());
						}
					} catch (Exception e) {
						e.printStackTrace();
						synchronized (LogActionManager.this) {
							logActionList.addAll(tempLogList);
						}
						System.out.println("***********************logActionListsize13:"+logActionList.size());
					}
				}
			});
		}
	}
	
}
