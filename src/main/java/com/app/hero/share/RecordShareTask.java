/*
 * Uploads a sung recording and posts it to a social account, and separately posts images with text
 * to several services. shareRecording drives the main flow: it reuses URLs cached for the record,
 * or else encodes the WAV to MP3, packs it with score files and song metadata into a
 * length-prefixed binary body, uploads it for a sing id and asks the server for play URLs. It then
 * submits a contest entry, posts text with the returned link and records the post id on the
 * server. Results go to RecordManager and to the handler as message codes 0 (success), 1 (failure,
 * optional text under shareFailMsgKey) and 2 (duplicate). The private helpers replace or clear the
 * shared network field, and cancel() sets a flag that each step checks after blocking calls.
 */
package com.app.hero.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.file.TimeUtils;
import com.app.file.ByteUtils;
import com.app.hero.log.LogActionManager;
import com.app.hero.log.SystemInfo;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.model.manager.UpdateWeiboInfoListener;
import com.app.hero.pay.MD5Util;
import com.app.hero.pay.NetworkManager;
import com.app.hero.stats.PlayStats;
import com.app.hero.weibosdk.MyRenren;
import com.app.hero.weibosdk.MyTencent;
import com.app.hero.weibosdk.SinaWeibo;
import com.mir.mp3code.Mp3Encoder;
import com.mir.mp3code.Mp3EncoderObs;
import com.tencent.tauth.http.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the encoder observer so the Mp3Encoder created in shareRecording can report back; the
 * callbacks here only print.
 */
public final class RecordShareTask implements Mp3EncoderObs {
	/**
	 * Exception message thrown when the MP3 or any score sidecar file is missing; the catch block
	 * in shareRecording passes it on to the UI.
	 */
	private final String recordLostMsg = "录音文件丢失";
	/**
	 * Bundle key for the failure text sent with message code 1; a null value means no specific
	 * text.
	 */
	private final String shareFailMsgKey = "share_fail_msg";
	
	/**
	 * Value of the contest reply's number field that submitContestEntry treats as success.
	 */
	private final String successCode = "100000";
	/**
	 * Status codes compared with the first field of the image-post reply in sharePic.
	 */
	private final String zeroCode = "0";
	private final String warningCode = "2";
	
	/**
	 * MP3 produced for upload; cancel() deletes it if it exists.
	 */
	File recordFile = null;
	UpdateWeiboInfoListener listener = null;
	
	/**
	 * Created on the first recording upload and reused afterwards; stopped and cleared by
	 * cancel().
	 */
	private Mp3Encoder encoder;
	/**
	 * Connection for the current recording share. updateWeiboId, getPlayUrlFromServer and
	 * shareRecording each replace it, and finally blocks set it to null, so cancel() can only
	 * disconnect whichever one is current.
	 */
	private NetworkManager network = null;
	/**
	 * Separate connection for the image path, created lazily and kept across sharePic calls.
	 */
	private NetworkManager wangyiNetwork = null;
	/**
	 * Set by cancel() and reset at the start of shareRecording; checked after each blocking step
	 * so a cancelled share stops without reporting.
	 */
	boolean cancelled = false;
	String recordName = null;
	private String singId = null;
	/**
	 * Share target code; only 3 has handling in the recording path.
	 */
	int shareType = 0;
	
	private Callback weiboCallback;
	private Callback uploadCallback;
	private Handler handler;
	private Callback tencentCallback;
	
	/**
	 * Each callback and the handler are given this instance, so they can reach its state.
	 */
	public RecordShareTask() {
		weiboCallback = new TopicCallback(this);
		uploadCallback = new StatusCallback(this);
		handler = new ShareHandler(this);
		tencentCallback = new PhotoCallback(this);
	}
	
	/**
	 * Tells the server which post id belongs to the uploaded sing id. Returns 0 when the reply's
	 * first |-separated field is "0", and 1 for null arguments, any other reply or a caught
	 * exception. Returns -2100 if cancelled before or after the POST, and throws only when no
	 * network is available. For a reply of "0|ok" the result is 0; for "5|err" it is 1.
	 */
	private int updateWeiboId(String id, String weiboId) throws Exception {
		if (id == null || weiboId == null) {
			return 1;
		}
		
		int result = 0;
		
		// A fresh connection replaces the shared one, so cancel() disconnects this request.
		network = null;
		network = new NetworkManager();
		if (!network.checkNetworkIsAvailable()) {
			throw new Exception("连接失败，请检查您的网络！");
		}
		try {
			if (cancelled) {
				return -2100;
			}
			StringBuilder builder = new StringBuilder();
			builder.append("singId=").
					append(URLEncoder.encode(id, "UTF-8")).
					append("&weiboId=").
					append(URLEncoder.encode(weiboId, "UTF-8"));
			byte[] body = builder.toString().getBytes();
			
			String res = network.sendPost("http://karaoke.example/interface/UpdateWeiboId", body);
			if (cancelled) {
				return -2100;
			}
			String[] splits = res.split("\\|");
			if (splits != null && splits.length > 0) {
				if ("0".equals(splits[0])) {
					result = 0;
				} else {
					result = 1;
				}
			} else {
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		} finally {
			// The shared field is cleared on every exit, so submitContestEntry and later helpers
			// must create their own.
			if (network != null) {
				network = null;
			}
		}
		return result;
	}
	
	/**
	 * Sends the contest entry as a signed GET and returns the link from the reply's url field.
	 * Returns null when the reply is null, its number is not successCode, or any step throws. The
	 * key is the MD5 of the timestamp, mp3Url and a fixed suffix, so the server can check both
	 * values; the score and entry type 1 go in unencoded.
	 */
	private String submitContestEntry(String weiboUserName, String songName, int score, String matchName, String mp3Url, String text) {
		String result = null;
		
		// Formatted once, because the same string goes into both the query and the signature.
		String cansaishijian = TimeUtils.formatDate("yyyy,MM,dd,HH,mm,ss", new Date());
		System.out.println("************************cansaishijian:"+cansaishijian);
		try {
			// Creates a connection only when the field is null, as when URLs came from the cache.
			// After the upload path it still holds the one left by getPlayUrlFromServer.
			if (network == null) {
				network = new NetworkManager();
			}
			
			StringBuilder builder = new StringBuilder();
			builder.append("weibo_username=").
					append(URLEncoder.encode(weiboUserName, "UTF-8")).
					append("&gequ=").
					append(URLEncoder.encode(songName, "UTF-8")).
					append("&fenshu=").
					append(score).
					append("&cansaileixing=").
					append(1).
					append("&saiqu=").
					append(URLEncoder.encode(matchName, "UTF-8")).
					append("&cansaishijian=").
					append(cansaishijian).
					append("&mp3url=").
					append(mp3Url).
					append("&content=").
					append(URLEncoder.encode(text, "UTF-8")).
					append("&key=").
					append(MD5Util.MD5Encode(cansaishijian + mp3Url + "SIGN_KEY_PLACEHOLDER", "UTF-8"));
			String param = builder.toString();
			
			// Logs the entry fields joined by | before the request is sent.
			LogActionManager.getInstance().createToLenovoLog(weiboUserName + "|" +
					songName + "|" + score + "|" + 1 + "|" + matchName + "|" + mp3Url);
			System.out.println("******************************param:"+param+",content:"+text);
			
			String res = network.sendGetOfLenovo("http://contest.example/musicdoer/" + 
					"api.php/public/public_kgedaren?" + param);
			System.out.println("********************************* res:"+res);
			if (res != null) {
				JSONObject jsonObject = new JSONObject(res);
				String number = jsonObject.getString("number");
				System.out.println("**********************partnerres:"+number);
				if (successCode.equals(number)) {
					JSONObject url = new JSONObject(res);
					result = url.getString("url");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("***********************partnerUrl:"+result);
		return result;
	}
	
	/**
	 * Marks the record failed in RecordManager and sends message code 1 with a null failure text.
	 */
	void reportShareFailure(String recordName, int shareType) {
		RecordManager.getInstance().updateFailState(recordName, shareType);
		Message message = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString(shareFailMsgKey, null);
		message.setData(data);
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * Stores the post id and profile URL as the record's success state, then sends code 0.
	 */
	void reportShareSuccess(String streamId, String userURL, String recordName, int shareType) {
		RecordManager.getInstance().updateSuccState(streamId, userURL, recordName, shareType);
		handler.sendEmptyMessage(0);
	}
	
	// The record list is already refreshed by RecordManager.updateSuccState/updateFailState.
	void updateUI() {
	}

	// Returns head followed by tail; a null head counts as empty.
	private static byte[] concatBytes(byte[] tail, byte[] head) {
		byte[] b = head != null ? head : new byte[0];
		// tail must be non-null. Because head comes first in the result, nested calls read from
		// the innermost outward: concatBytes(b, concatBytes(a, null)) yields a followed by b.
		byte[] newbytes = new byte[b.length + tail.length];
		System.arraycopy(b, 0, newbytes, 0, b.length);
		System.arraycopy(tail, 0, newbytes, b.length, tail.length);
		return newbytes;
	}
	
	/**
	 * For share type 3, fetches URLs for the sing id. When exactly three fields come back, it
	 * caches the last two (play URL, MP3 URL) for recordName and returns them. Other types and
	 * failed lookups return null, which makes shareRecording report failure.
	 */
	private String[] updateSinaSongUrl(String weiboId, int shareType, String singId, String recordName) throws Exception {
		String[] strings = null;
		
		switch (shareType) {
			case 3:
				// Name and password are sent empty.
				String[] playUrls = getPlayUrlFromServer("", "", weiboId, singId);
				if (playUrls != null && playUrls.length == 3) {
					strings = new String[] {playUrls[1], playUrls[2]};
				}
				
				if (playUrls != null) {
					System.out.println("************url:"+playUrls[1]+",mp3Url:"+playUrls[2]+",id:"+playUrls[0]);
				}
				if (strings != null) {
					RecordManager.getInstance().updateSongUrlToSianWTable(
							strings[0], strings[1], recordName);
				}
				break;
		}
		
		return strings;
	}
	
	/**
	 * Asks the server for the URLs of a sing id. A reply whose first |-separated field is "0"
	 * yields its last three fields, e.g. "0|x|id|play|mp3" gives [id, play, mp3]. Other replies, a
	 * cancel or a caught exception give null; it throws only when no network is available.
	 */
	private String[] getPlayUrlFromServer(String username, String password, String weiboId, String singId) throws Exception {
		if (username == null) {
			username = "";
		}
		if (password == null) {
			password = "";
		}
		
		String[] result = null;
		// The new connection stays in the shared field afterwards.
		network = null;
		network = new NetworkManager();
		if (!network.checkNetworkIsAvailable()) {
			throw new Exception("连接失败，请检查您的网络！");
		}
		try {
			StringBuilder builder = new StringBuilder();
			// Platform is fixed at 3, matching the only share type handled.
			String type = String.valueOf(3);
			builder.append("name=").
					append(URLEncoder.encode(username, "UTF-8")).
					append("&password=").
					append(URLEncoder.encode(password, "UTF-8")).
					append("&userId=").
					append(URLEncoder.encode(weiboId, "UTF-8")).
					append("&platform=").
					append(URLEncoder.encode(type, "UTF-8")).
					append("&singId=").
					append(URLEncoder.encode(String.valueOf(singId), "UTF-8"));
			byte[] data = builder.toString().getBytes();
			
			if (cancelled) {
				return result;
			}
			String res = network.sendPost("http://karaoke.example/partner/GetPlayUrl", data);
			if (cancelled) {
				return result;
			}
			
			String[] ss = res.split("\\|");
			if (ss != null && "0".equals(ss[0])) {
				result = new String[3];
				result[0] = ss[ss.length - 3];
				result[1] = ss[ss.length - 2];
				result[2] = ss[ss.length - 1];
			}
			System.out.println("****************************getPlayUrlFromServer:"+res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sets the flag first so the running share stops at its next check. It then disconnects
	 * whatever connection is currently in the shared field, stops the encoder and deletes the MP3.
	 */
	public final void cancel() {
		cancelled = true;
		if (network != null) {
			network.disconnet();
			network = null;
		}
		if (encoder != null) {
			encoder.stop();
			encoder = null;
		}
		if (recordFile != null && recordFile.exists()) {
			recordFile.delete();
			recordFile = null;
		}
	}
	
	/**
	 * Runs the whole share in the calling thread and reports through RecordManager and the handler
	 * rather than a return value. Cached URLs skip the upload, and a stored sing id skips encoding
	 * and asks for URLs directly; otherwise the recording is encoded and uploaded first. Any
	 * exception other than a cancel or "STOP_EXCEPTION" marks the record failed.
	 */
	public final void shareRecording(TrackInfo track, String userId, String token, String tokenSecret, String text) {
		cancelled = false;
		recordName = track.getRecordName();
		shareType = track.getShareType();
		singId = track.getSingId();
		try {
			String[] strings = null;
			// Only type 3 has cached URLs; for other types strings stays null.
			switch (shareType) {
				case 3:
					strings = RecordManager.getInstance().getSongUrlFromSinaWTable(recordName);
					break;
			}
			
			if (strings == null) {
				// No sing id means the recording has not been uploaded yet.
				if (singId == null || singId.trim().length() <= 0) {
					network = null;
					network = new NetworkManager();
					if (!network.checkNetworkIsAvailable()) {
						throw new Exception("连接失败，请检查您的网络！");
					}
					
					// A reused encoder is stopped before the next encode.
					if (encoder == null) {
						encoder = new Mp3Encoder(this);
					} else {
						encoder.stop();
					}
					
					// Length is parsed around the minutes character, dropping the final character:
					// "3分25秒" gives m "3" and s "25", so singTime holds 3*60+25 = 205 seconds.
					String time = track.getRecordLength();
					int start = time.indexOf("分");
					String m = time.substring(0, start);
					String s = time.substring(start + 1, time.length() - 1);
					byte[] singTime = ByteUtils.intToBytes(
							Integer.parseInt(m) * 60 + Integer.parseInt(s));
					byte[] songNameLength = ByteUtils.intToBytes(track.getSongName().getBytes("UTF-8").length);
					byte[] songName = track.getSongName().getBytes("UTF-8");
					
					// Encoding works on a copy of the WAV, which is deleted afterwards. Any older
					// MP3 is removed first so the exists() check below reflects this encode.
					String destPath = FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/";
					String encodeWavPath = destPath + "endcode_wav";
					FileUtils.copyFile(AppHelper.resolveWavPath(destPath + track.getRecordName()), encodeWavPath);
					
					recordFile = new File(destPath + track.getRecordName() + "_mp3");
					if (recordFile != null && recordFile.exists()) {
						recordFile.delete();
					}
					
					String sinName = track.getAuthor() == null ? "无署名" : track.getAuthor();
					// A null author is replaced by a fixed label.
					encoder.encode(encodeWavPath, destPath + track.getRecordName() + "_mp3", track.getSongName(), sinName, false);
					
					File waveFile = new File(encodeWavPath);
					if (waveFile.exists()) {
						waveFile.delete();
					}
					
					// The steps below treat the MP3 as ready once encode returns.
					recordFile = new File(destPath + track.getRecordName() + "_mp3");
					
					if (cancelled) {
						return;
					}
					if (recordFile.exists()) {
						FileInputStream in = new FileInputStream(recordFile);
						
						// The whole file is read into memory, and its length prefix comes from
						// File.length cast to int.
						byte[] singLength = ByteUtils.intToBytes((int)recordFile.length());
						byte[] record = new byte[(int)recordFile.length()];
						in.read(record);
						in.close();
						
						// The song id must parse as an int, or the share fails through the catch
						// block.
						byte[] songIdBytes = ByteUtils.intToBytes(Integer.parseInt(track.getSongId()));
						// The tone, total-score and word-score sidecar files must all exist;
						// otherwise recordLostMsg is thrown.
						File scoreFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + 
								"/" + track.getRecordName() + "_temptone");
						byte[] scoreLength = null;
						byte[] score = null;
						if (scoreFile.exists()) {
							FileInputStream sin = new FileInputStream(scoreFile);
							scoreLength = ByteUtils.intToBytes((int)scoreFile.length());
							score = new byte[(int)scoreFile.length()];
							sin.read(score);
							sin.close();
						} else {
							throw new Exception(recordLostMsg);
						}
						
						File totalScoreFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + 
								"/" + track.getRecordName() + "_temptotalscore");
						byte[] totalScoreLength = null;
						byte[] totalScoreByte = null;
						if (totalScoreFile.exists()) {
							FileInputStream sin = new FileInputStream(totalScoreFile);
							totalScoreLength = ByteUtils.intToBytes((int)totalScoreFile.length());
							totalScoreByte = new byte[(int)totalScoreFile.length()];
							sin.read(totalScoreByte);
							sin.close();
						} else {
							throw new Exception(recordLostMsg);
						}
						
						File wordScoreFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + 
								"/" + track.getRecordName() + "_tempwordscore");
						byte[] wordScoreLength = null;
						byte[] wordScoreByte = null;
						if (wordScoreFile.exists()) {
							FileInputStream sin = new FileInputStream(wordScoreFile);
							wordScoreLength = ByteUtils.intToBytes((int)wordScoreFile.length());
							wordScoreByte = new byte[(int)wordScoreFile.length()];
							sin.read(wordScoreByte);
							sin.close();
						} else {
							throw new Exception(recordLostMsg);
						}
						
						byte[] currChannel = ByteUtils.intToBytes(new Integer(SystemInfo.currChannelId));
						byte[] scoreBytes = ByteUtils.intToBytes(track.getScore());
						SongDownloadInfo songInfo = SongListManager.getInstance().getSongById(track.getSongId());
						// Without song info, all five strings stay empty and their length prefixes
						// are 0.
						String extType = "";
						String icon = "";
						String bgMusic = "";
						String lyric = "";
						String kr = "";
						if (songInfo != null) {
							extType = songInfo.getSinger();
							icon = AppHelper.ICON_URL_BASE + songInfo.getIconUrl();
							bgMusic = AppHelper.BGMUSIC_URL_BASE + songInfo.getMp3Url();
							lyric = AppHelper.LYRIC_URL_BASE + songInfo.getLyricUrl();
							kr = AppHelper.KR_URL_BASE + songInfo.getKrUrl();
						}
						byte[] extTypeLen = ByteUtils.intToBytes(extType.getBytes("UTF-8").length);
						byte[] extTypeDesc = extType.getBytes("UTF-8");
						byte[] singerLen = ByteUtils.intToBytes(track.getSinger().getBytes("UTF-8").length);
						byte[] singerDesc = track.getSinger().getBytes("UTF-8");
						byte[] iconLen = ByteUtils.intToBytes(icon.getBytes("UTF-8").length);
						byte[] iconDesc = icon.getBytes("UTF-8");
						byte[] bgLen = ByteUtils.intToBytes(bgMusic.getBytes("UTF-8").length);
						byte[] bgDesc = bgMusic.getBytes("UTF-8");
						byte[] lyLen = ByteUtils.intToBytes(lyric.getBytes("UTF-8").length);
						byte[] lyDesc = lyric.getBytes("UTF-8");
						byte[] krLen = ByteUtils.intToBytes(kr.getBytes("UTF-8").length);
						byte[] krDesc = kr.getBytes("UTF-8");
						
						if (songInfo != null) {
							PlayStats.getInstance().setSongId(songInfo.getSongId());
							PlayStats.getInstance().setSongName(songInfo.getSongName());
							PlayStats.getInstance().setSinger(songInfo.getSinger());
						}
						// Play stats get the score, the MP3 size and the current time in whole
						// seconds.
						PlayStats.getInstance().setScore(track.getScore());
						PlayStats.getInstance().setRecordLength((int)recordFile.length());
						PlayStats.getInstance().setTimestamp((int)(System.currentTimeMillis() / 1000));
						
						// Final layout: singTime, then song name length and bytes, MP3 length and
						// bytes and song id. The three score blocks follow, each length first,
						// then channel and score. Singer tag, singer, icon, background music,
						// lyric and kr come last, each as length then UTF-8 bytes.
						byte[] contentAll = concatBytes(
								krDesc, concatBytes(krLen, concatBytes(
								lyDesc, concatBytes(lyLen, concatBytes(bgDesc, 
								concatBytes(bgLen, concatBytes(iconDesc, concatBytes(iconLen, 
								concatBytes(singerDesc, concatBytes(singerLen, concatBytes(extTypeDesc, 
								concatBytes(extTypeLen, concatBytes(scoreBytes, concatBytes(currChannel, 
								concatBytes(wordScoreByte, concatBytes(wordScoreLength, concatBytes(totalScoreByte, 
								concatBytes(totalScoreLength, concatBytes(score, concatBytes(scoreLength, 
								concatBytes(songIdBytes, concatBytes(record, concatBytes(singLength, 
								concatBytes(songName, concatBytes(songNameLength, concatBytes(singTime, null))))))))))))))))))))))))));
						 
						if (cancelled) {
							return;
						}
						
						String returnMsg = network.shareWeibo("http://karaoke.example/interface/UploadRec", contentAll);
						
						if (cancelled) {
							return;
						}
						
						String ret = null;
						// A reply starting with "0" gives the sing id as its last field; anything
						// else leaves it null.
						String[] splits = returnMsg.split("\\|");
						if (splits != null) {
							if (splits.length > 0) {
								if ("0".equals(splits[0])) {
									ret = splits[splits.length - 1];
								}
							}
						}
						
						singId = ret;
					} else {
						throw new Exception(recordLostMsg);
					}
					
					if (cancelled) {
						return;
					}
					
					// An empty sing id ends in a failure report; otherwise it is saved against the
					// record name before the URL lookup.
					if (singId == null || singId.length() <= 0) {
						reportShareFailure(track.getRecordName(), track.getShareType());
						return;
					}
					RecordManager.getInstance().updatesingIdByRecordName(track.getRecordName(), singId);
					
					// userId is passed as the weiboId argument of the URL lookup.
					strings = updateSinaSongUrl(userId, shareType, singId, recordName);
					if (cancelled) {
						return;
					}
				} else {
					strings = updateSinaSongUrl(userId, shareType, track.getSingId(), recordName);
				}
			}
			
			if (strings != null) {
				switch (track.getShareType()) {
					case 3:
						// These locals shadow the fields of the same name; strings[1] is the MP3
						// URL sent with the contest entry.
						String recordName = track.getRecordName();
						int shareType = track.getShareType();
						String uploadedSingId = singId;
						int kuroOkAttention = track.getKuroOkAttention();
						int lenovoAttention = track.getLenovoAttention();
						String title = track.getSongName();
						int score = track.getScore();
						String matchName = track.getAreaName();
						String song_mp3Url = strings[1];
						SinaWeibo sinaShare = new SinaWeibo();
						// The author name for the contest entry comes from the signed-in account.
						String weiboUserTitle = sinaShare.getUserName(token, tokenSecret);
						
						// A null contest link aborts before anything is posted.
						String contestUrl = submitContestEntry(weiboUserTitle, title, score, matchName, song_mp3Url, text);
						if (contestUrl == null) {
							reportShareFailure(recordName, shareType);
							return;
						}
						
						sinaShare.attentionKuroOkWeibo(token, tokenSecret, kuroOkAttention, lenovoAttention);
						
						// Posts the text with the contest link appended. The first element of a
						// result with at least two entries is taken as the post id.
						String[] result = sinaShare.shareText(token, tokenSecret, text + contestUrl, null);
						
						String weiBoId = null;
						if (result != null && result.length >= 2) {
							weiBoId = result[0];
						}
						
						if (cancelled) {
							return;
						}
						
						// This reply marks duplicate content: the share is cancelled in
						// RecordManager and code 2 is sent instead of a failure.
						if ("内容重复".equals(weiBoId)) {
							RecordManager.getInstance().cancelShareWeibo(recordName, shareType);
							handler.sendEmptyMessage(2);
							return;
						}
						if (weiBoId != null && weiBoId.length() > 0) {
							// Success needs both the post and the server update; a -2100 from a
							// cancel is caught by the check below first.
							int updateResult = updateWeiboId(uploadedSingId, weiBoId + "");
							
							if (cancelled) {
								return;
							}
							
							if (updateResult == 0) {
								reportShareSuccess(weiBoId, "http://weibo.com/u/" + userId, recordName, shareType);
							} else {
								reportShareFailure(recordName, shareType);
							}
						} else {
							reportShareFailure(recordName, shareType);
						}
						break;
				}
				// Returns whether or not the type matched, so only null strings reach the failure
				// report below.
				return;
			}
			
			reportShareFailure(track.getRecordName(), track.getShareType());
		} catch (Exception e) {
			e.printStackTrace();
			
			if (cancelled) {
				return;
			}
			
			// This message ends silently, like a cancel.
			if ("STOP_EXCEPTION".equals(e.getMessage())) {
				return;
			}
			
			RecordManager.getInstance().updateFailState(track.getRecordName(), track.getShareType());
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			// Only the network and lost-file messages are passed on as text; others send null.
			if ("连接失败，请检查您的网络！".equals(e.getMessage()) ||
					recordLostMsg.equals(e.getMessage())) {
				data.putString(shareFailMsgKey, e.getMessage());
			} else {
				data.putString(shareFailMsgKey, null);
			}
			msg.setData(data);
			msg.what = 1;
			handler.sendMessage(msg);
		} finally {
			// Clears the shared connection on every exit.
			if (network != null) {
				network = null;
			}
		}
	}
	
	public final void setListener(UpdateWeiboInfoListener listener) {
		this.listener = listener; 
	}
	
	/**
	 * Posts an image with text for socialType 3, 4, 2 or 5; other values do nothing. Types 3, 4
	 * and 2 hand off to the service helpers, and 4 also passes the callback created in the
	 * constructor. Type 5 builds a binary body, posts it to the server, and only prints any
	 * failure.
	 */
	public final void sharePic(String credentialKey, String credentialSecret, String text, String filePath, int socialType, int kuroOkAttention, int lenovoAttention) {
		switch (socialType) {
			case 3:
				SinaWeibo sinaShare = new SinaWeibo();
				sinaShare.attentionKuroOkWeibo(credentialKey, credentialSecret, kuroOkAttention, lenovoAttention);
				sinaShare.shareImage(credentialKey, credentialSecret, text, filePath);
				break;
			case 4:
				MyTencent tencent = MyTencent.getInstance();
				tencent.sharePicToTencent(credentialKey, credentialSecret, text, filePath, tencentCallback);
				break;
			case 2:
				MyRenren renren = MyRenren.getInstance();
				renren.sharePic(text, filePath);
				break;
			case 5:
				try {
					if (wangyiNetwork == null) {
						wangyiNetwork = new NetworkManager();
					}
					if (!wangyiNetwork.checkNetworkIsAvailable()) {
						throw new Exception("连接失败，请检查您的网络");
					}
					
					// Null text is sent as an empty string with length 0.
					if (text == null) {
						text = "";
					}
					
					byte[] weiboIdLength;
					byte[] weiboId;
					byte[] tokenLength;
					byte[] token;
					byte[] contentLength;
					byte[] content;
					byte[] kuroOkAttentionBytes;
					byte[] repostType;
					byte[] picLength;
					byte[] picData;
					
					weiboIdLength = ByteUtils.intToBytes(credentialKey.getBytes("UTF-8").length);
					weiboId = credentialKey.getBytes("UTF-8");
					tokenLength = ByteUtils.intToBytes(credentialSecret.getBytes("UTF-8").length);
					token = credentialSecret.getBytes("UTF-8");
					
					contentLength = ByteUtils.intToBytes(text.getBytes("UTF-8").length);
					content = text.getBytes("UTF-8");
					
					// A null path or missing file sends a zero length and no image bytes.
					if (filePath != null) {
						File file = new File(filePath);
						if (file.exists()) {
							FileInputStream in = new FileInputStream(file);
							picLength = ByteUtils.intToBytes((int)file.length());
							picData = new byte[(int)file.length()];
							in.read(picData);
							in.close();
						} else {
							picLength = ByteUtils.intToBytes(0);
							picData = null;
						}
					} else {
						picLength = ByteUtils.intToBytes(0);
						picData = null;
					}
					
					kuroOkAttentionBytes = ByteUtils.intToBytes(kuroOkAttention);
					repostType = ByteUtils.intToBytes(0);
					
					// Resulting layout: weiboId length and bytes, token length and bytes, content
					// length and bytes, picture length, then picture bytes if any, and finally the
					// attention flag and repost type 0.
					byte[] bodyData = concatBytes(content, concatBytes(
							contentLength, concatBytes(token, concatBytes(
							tokenLength, concatBytes(weiboId, concatBytes(
							weiboIdLength, null))))));
					if (picLength != null) {
						bodyData = concatBytes(picLength, bodyData);
					}
					if (picData != null) {
						bodyData = concatBytes(picData, bodyData);
					}
					bodyData = concatBytes(repostType, concatBytes(
							kuroOkAttentionBytes, bodyData));
					String result = wangyiNetwork.shareWeibo("http://karaoke.example/interface/ReleaseWangyiWeibo", bodyData);
					System.out.println("*********************result:"+result);
					String[] splits = null;
					if (result != null) {
						splits = result.split("\\|");
						if (splits != null && splits.length >= 4) {
							if (zeroCode.equals(splits[0])) {
								Integer.parseInt(splits[0]);
							} else if (warningCode.equals(splits[0])) {
							} else if (splits[1].contains("403")) {
							}
						} else if (splits[1].contains("403")) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * The encoder callbacks only log; shareRecording checks the output file instead of waiting on
	 * them.
	 */
	@Override
	public final void onEncodeComplete() {
		System.out.println("onEncodeComplete");
	}

	@Override
	public final void onEncodeFailed(int errorCode) {
		System.out.println("onEncodeFailed");
	}

	@Override
	public final void onEncodeProgress(int percent) {
		System.out.println("pregress = " + percent);
	}
}
