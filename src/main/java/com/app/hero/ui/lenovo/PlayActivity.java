/*
 * Runs one playback or karaoke session for a downloaded song. onCreate reads the song, an optional
 * saved take and the play mode from the intent extras, and initPlayer builds a KaraokePlayer for
 * modes 1 and 3 or a SongPlayer for the other modes, with this activity as the listener. Player,
 * mixer and key callbacks update shared fields such as currentScore, the time texts, hasRecording
 * and playFinished, then post numbered messages to handler or open popups built here. A finished
 * take can pass through the save dialog, an author choice, an optional WavMixer pass and
 * saveRecord, which stores a TrackInfo through RecordManager. finishAndCleanup stops the player,
 * renames resolved .mp3 and .wav files back to their extensionless paths and finishes the
 * activity.
 */
package com.app.hero.ui.lenovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.file.DigitRenderer;
import com.app.file.FileUtils;
import com.app.file.TimeUtils;
import com.app.hero.archive.LyricParser;
import com.app.hero.archive.ResourceArchive;
import com.app.hero.context.BaseActivity;
import com.app.hero.context.ScreenAdapter;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.player.KaraokePlayer;
import com.app.hero.player.PlayControl;
import com.app.hero.player.PlayControlListener;
import com.app.hero.player.PlayUISurfaceView;
import com.app.hero.player.ProgressListener;
import com.app.hero.player.RefreshListener;
import com.app.hero.player.SongPlayer;
import com.app.hero.stats.KSongStatsManager;
import com.app.hero.stats.PlayStatsManager;
import com.app.hero.stats.SingingLeadLog;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.ListDialog;
import com.app.hero.ui.dialog.LoadingDialog;
import com.mir.mp3code.WavMixer;
import com.mir.mp3code.WavMixerObs;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * Acts as its own PlayControl, ProgressListener, PlayControlListener, RefreshListener and
 * WavMixerObs. Every player and mixer callback therefore lands on this one instance and reads or
 * writes the same fields as the key and button handlers.
 */
public class PlayActivity extends BaseActivity implements PlayControl,
		ProgressListener, PlayControlListener, RefreshListener, WavMixerObs {
	/**
	 * Archive for the song's .kr file. loadBackground closes it and opens a new one on each call,
	 * so at most one is held at a time.
	 */
	ResourceArchive krArchive;
	LyricParser lyricParser;
	/**
	 * Latest score from onScore. It is drawn as digit bitmaps by the play-over and save popups and
	 * stored by saveRecord, and checkContestEligible later reads it back from the stored record.
	 */
	int currentScore;
	SongDownloadInfo song;
	/**
	 * Name of the image last decoded into backgroundBitmap. loadBackground compares against it to
	 * avoid decoding the same entry twice.
	 */
	String lastImageName;
	/**
	 * Set in onPause when the player was started and not paused. onResume uses it to choose
	 * between resuming playback and a plain refresh and play.
	 */
	boolean wasPlayingOnPause = false;
	int returnMode = 3;

	/**
	 * Saved take passed in the extras. When present, onCreate builds tempWavPath and the three log
	 * paths from its record name, and the SongPlayer branch of initPlayer reads those paths.
	 */
	private TrackInfo recordData = null;
	/**
	 * Filled by showAuthorChooser with the saved author names followed by two fixed entries. These
	 * are the items of the author ListDialog.
	 */
	String[] authorNames = null;
	/**
	 * Each popup field is built lazily by its show method and set to null by dismissPopups, so the
	 * next show inflates it again from its layout.
	 */
	PopupWindow playOverPopup = null;
	View playOverView = null;
	PopupWindow saveSuccessPopup = null;
	View saveSuccessView = null;
	PopupWindow deleteSuccessPopup = null;
	PopupWindow saveDialogPopup = null;
	PopupWindow deleteDialogPopup = null;
	PopupWindow authorPopup = null;
	LinearLayout parentLayout = null;
	LinearLayout loadingLayout = null;
	/**
	 * Decoded by loadBackground and handed to whichever player initPlayer builds.
	 */
	Bitmap backgroundBitmap = null;
	/**
	 * After initPlayer, at most one of mp3Player and ksongPlayer is non-null: mp3Player in modes 1
	 * and 3, ksongPlayer otherwise. Most handlers test mp3Player first and fall back to
	 * ksongPlayer.
	 */
	KaraokePlayer mp3Player = null;
	SongPlayer ksongPlayer = null;
	/**
	 * Set by onLyricsStarted and cleared by initPlayer in modes 1 and 3. It decides whether the
	 * play-over popup wires playback and save, and whether leaving mode 3 posts message 6 or
	 * finishes at once.
	 */
	boolean hasRecording = false;// 是否已经录制点歌
	int playMode = 1;// 1领唱，2录音试听，3K歌，4录音回放

	/**
	 * syncVolume fetches the audio manager on first use and caches maxVolume and the stream volume
	 * at that moment. After that, volume tracks only the values this activity sets.
	 */
	private AudioManager audioManager = null;
	private int maxVolume = 0;
	private int volume = 0;
	/**
	 * Copied into the singing-lead and record-play stats when modes 1 and 2 end.
	 */
	int headsetState = 0;
	long eventTime = 0;
	/**
	 * Mixes the take with the song mp3. Because this activity is its observer, results arrive
	 * through onMixProgress, onMixComplete and onMixFailed.
	 */
	private WavMixer wavMixer;
	/**
	 * Every take file is named from recordName under this directory. The bare name holds the take,
	 * the _r suffix holds the mix output, and the _temptotalscore, _tempwordscore and _temptone
	 * suffixes hold the score and tone logs.
	 */
	String recordDir = FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/";
	String lrcPath = null;
	String tempWavPath = null;
	String totalScoreTempPath = null;
	String wordScoreTempPath = null;
	String toneTempPath = null;
	/**
	 * Text in yyyyMMddHHmmss form, set only by initPlayer in mode 3. saveRecord cuts date and time
	 * fields from it by position. It stays empty for a take opened through recordData, which
	 * leaves the stored date and time null.
	 */
	String recordTimestamp = "";
	/**
	 * In mode 3 this is the song id followed by recordTimestamp. saveRecord, onDestroy and the
	 * mode 4 branches use it as the key in RecordManager.
	 */
	String recordName = "";
	/**
	 * Created once by mixRecording and reused for every later mix in this activity.
	 */
	LoadingDialog mixProgressDialog = null;
	/**
	 * Time of the last accepted back key. onKeyDown ignores a back press that comes within 1000 ms
	 * of it.
	 */
	private long lastKeyTime = 0;
	LayoutInflater inflater = null;
	/**
	 * Set when the user leaves mode 3 with a take. saveRecord and onMixFailed then finish the
	 * activity instead of posting their follow-up message, and restartPlay clears it.
	 */
	boolean pendingRestart = false;
	/**
	 * When true, saveWithAuthor mixes the take before saving. onMixComplete clears it.
	 */
	boolean needsMix = false;
	boolean headsetPlugged = false;
	boolean recordFlag = false;
	/**
	 * True from mixRecording until the mixer reports completion or failure. onPause uses it to
	 * stop a mix still running and to treat that mix as failed.
	 */
	boolean isMixing = false;
	boolean firstHeadsetBroadcast = true;
	/**
	 * Set by onLyricsEnded in mode 3 and cleared by restartPlay, so a new run scores again and is
	 * not marked complete in advance.
	 */
	private boolean playFinished = false;
	/**
	 * Ten digit bitmaps where index i holds the image for digit i. loadScoreImages loads them once
	 * and onDestroy recycles them.
	 */
	private Bitmap[] scoreBitmaps = null;
	/** 录音歌曲文字 */
	String recordTimeText = null;
	/** 原唱歌曲文字 */
	String songTimeText = null;
	/** 分数渲染器 */
	DigitRenderer scoreRenderer = null;
	/**
	 * Drawing surface shared with the active player. onKeyDown also reads its last touch time and
	 * writes to it.
	 */
	PlayUISurfaceView surfaceView = null;
	/**
	 * Names of the takes saved in this session. finishAndCleanup renames each one's resolved .wav
	 * path back to its bare name.
	 */
	private ArrayList recordNames = null;

	/**
	 * Registered after a delay by headsetRegister. onDestroy unregisters it only when
	 * receiverRegistered shows that registration happened.
	 */
	BroadcastReceiver receiver = new HeadsetPlugReceiver(this);
	// The delayed start; receiverRegistered is set when it has registered the receiver.
	private Runnable headsetRegister = new HeadsetRegisterRunnable(this);
	boolean receiverRegistered = false;

	/**
	 * Reads the extras, derives the take paths, makes sure the screen metrics are set, and
	 * inflates the layout with the loading view showing. The player itself is not built here, and
	 * the headset receiver is registered 5 s later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// getExtras must return a bundle holding song and playMode. recordData may be absent, in
		// which case the path fields stay null until initPlayer's mode 3 branch sets them.
		Bundle bundle = getIntent().getExtras();
		song = (SongDownloadInfo) bundle.getSerializable("song");
		recordData = (TrackInfo) bundle.getSerializable("recordData");
		if (recordData != null) {
			recordName = recordData.getRecordName();
			// Only the take path goes through resolveWavPath. The three log paths are plain names
			// under recordDir with fixed suffixes.
			tempWavPath = AppHelper.resolveWavPath(recordDir
					+ recordName);
			toneTempPath = recordDir + recordName
					+ "_temptone";
			totalScoreTempPath = recordDir + recordName
					+ "_temptotalscore";
			wordScoreTempPath = recordDir + recordName
					+ "_tempwordscore";
		}
		playMode = bundle.getInt("playMode");

		wavMixer = new WavMixer(this);

		// density stays 0 until initDisplayMetrics has run once, so it doubles as the flag that
		// the metrics are ready.
		if (ScreenAdapter.density == 0) {
			initDisplayMetrics();
		}
		setContentView(R.layout.playsong);
		// On a fresh instance surfaceView is still null, so this release only matters if onCreate
		// runs again on the same object.
		if (surfaceView != null) {
			surfaceView.release();
			surfaceView = null;
		}
		surfaceView = (PlayUISurfaceView) findViewById(R.id.mySurfaceView);
		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		// While the loading view is visible, onKeyDown consumes back and volume keys without
		// acting on them.
		loadingLayout.setVisibility(View.VISIBLE);
		handler.postDelayed(headsetRegister, 5000);
		// Routes the hardware volume keys to the music stream whenever this activity does not
		// consume them itself.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/**
	 * Releases and drops both players, then builds the one that playMode needs. Modes 1 and 3 play
	 * the song mp3 with its lrc through a KaraokePlayer, and mode 3 also starts a new take named
	 * from the current time, pointing the recorder and score logs at it. Other modes play an
	 * existing take through a SongPlayer. If the storage path is null, the player is created but
	 * left unconfigured.
	 */
	static void initPlayer(PlayActivity activity) {
		if (activity.mp3Player != null) {
			activity.mp3Player.release();
		}
		activity.mp3Player = null;
		if (activity.ksongPlayer != null) {
			activity.ksongPlayer.release();
		}
		activity.ksongPlayer = null;
		// Example: for song id 123 this is the storage path followed by heroOK_lenovo/lrc/123.lrc.
		activity.lrcPath = FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/"
				+ activity.song.getSongId() + ".lrc";
		if (activity.playMode == 1) {
			activity.hasRecording = false;
			activity.mp3Player = new KaraokePlayer(false, activity.surfaceView, activity.playMode);
			if (FileUtils.getStoragePath() != null) {
				String mp3Path = AppHelper.resolveMp3Path(FileUtils.getStoragePath() + "heroOK_lenovo/song"
						+ "/" + activity.song.getSongId());
				System.out.println("************************mp3path:" + mp3Path);
				activity.mp3Player.setPlaybackListener(activity);
				activity.mp3Player.setMp3Path(mp3Path);
				activity.mp3Player.loadLyric(activity.lrcPath);
				activity.mp3Player.setTitle(activity.song.getSongName() + "-" + activity.song.getSinger());
				activity.mp3Player.setMark(2);
				activity.mp3Player.setBackground(activity.backgroundBitmap);
				activity.mp3Player.setControlListener(activity);
				activity.mp3Player.setProgressListener(activity);
			}
		} else if (activity.playMode == 3) {
			activity.hasRecording = false;
			activity.mp3Player = new KaraokePlayer(true, activity.surfaceView, activity.playMode);
			if (FileUtils.getStoragePath() != null) {
				String mp3Path = AppHelper.resolveMp3Path(FileUtils.getStoragePath() + "heroOK_lenovo/song"
						+ "/" + activity.song.getSongId());
				System.out.println("************************mp3path:" + mp3Path);
				activity.mp3Player.setPlaybackListener(activity);
				// Example: song id 123 with timestamp T gives recordName 123T, the take at
				// recordDir/123T, and logs such as recordDir/123T_temptotalscore.
				activity.recordTimestamp = TimeUtils.formatDate("yyyyMMddHHmmss", new Date());
				activity.recordName = activity.song.getSongId() + activity.recordTimestamp;
				activity.tempWavPath = activity.recordDir + activity.recordName;
				activity.totalScoreTempPath = activity.recordDir + activity.recordName + "_temptotalscore";
				activity.wordScoreTempPath = activity.recordDir + activity.recordName + "_tempwordscore";
				activity.toneTempPath = activity.recordDir + activity.recordName + "_temptone";
				activity.mp3Player.setMp3Path(mp3Path);
				activity.mp3Player.loadLyric(activity.lrcPath);
				activity.mp3Player.setOutputPath(activity.tempWavPath);
				activity.mp3Player.setLogPaths(activity.totalScoreTempPath, activity.wordScoreTempPath,
						activity.toneTempPath);
				activity.mp3Player.setTitle(activity.song.getSongName() + "-" + activity.song.getSinger());
				activity.mp3Player.setMark(3);
				activity.mp3Player.setBackground(activity.backgroundBitmap);
				activity.mp3Player.setControlListener(activity);
				activity.mp3Player.setRefreshListener(activity);
				activity.mp3Player.setProgressListener(activity);
			}
		} else {
			// This branch reads tempWavPath and the log paths that were already set, either by
			// onCreate from recordData or by an earlier mode 3 run.
			activity.ksongPlayer = new SongPlayer(activity.surfaceView, activity.playMode);
			if (FileUtils.getStoragePath() != null) {
				activity.ksongPlayer.setCompletionListener(activity);
				activity.ksongPlayer.loadLyrics(activity.lrcPath);
				activity.ksongPlayer.setMediaPath(activity.tempWavPath);
				activity.ksongPlayer.setSources(activity.totalScoreTempPath, activity.wordScoreTempPath,
						activity.toneTempPath);
				activity.ksongPlayer.setTitle(activity.song.getSongName() + "-" + activity.song.getSinger());
				activity.ksongPlayer.setMark(2);
				activity.ksongPlayer.setCoverBitmap(activity.backgroundBitmap);
				activity.ksongPlayer.setControlListener(activity);
				activity.ksongPlayer.setProgressListener(activity);
			}
		}
	}

	static void clearRecordLengthText(PlayActivity activity) {
		activity.recordLengthText = null;
	}

	static void clearPlayOverView(PlayActivity activity) {
		activity.playOverView = null;
	}

	static void clearPlayOverPopup(PlayActivity activity) {
		activity.playOverPopup = null;
	}

	static void setRecordPlayMode(PlayActivity activity) {
		activity.playMode = 4;
	}

	/**
	 * With at least one saved author, shows a ListDialog titled for choosing an author; with none,
	 * it posts message 7 instead. The two fixed entries are appended after the saved names, so
	 * they always take the last two indexes of authorNames.
	 */
	static void showAuthorChooser(PlayActivity activity) {
		ArrayList allAuthor = RecordManager.getInstance().getAllAuthor();
		if (allAuthor != null && allAuthor.size() > 0) {
			allAuthor.add("无署名");
			allAuthor.add("新署名");
			activity.authorNames = new String[allAuthor.size()];
			for (int i = 0; i < activity.authorNames.length; i++) {
				activity.authorNames[i] = (String) allAuthor.get(i);
			}
			ListDialog dialog = new ListDialog(activity, new TextChoiceListener(activity));
			dialog.setItems(activity.authorNames);
			dialog.setTitle("选择署名");
			dialog.show();
			return;
		}
		activity.handler.sendEmptyMessage(7);
	}

	static void setPendingRestart(PlayActivity activity) {
		activity.pendingRestart = true;
	}

	static void resetReturnMode(PlayActivity activity) {
		activity.returnMode = 3;
	}

	final void clearSaveSuccessPopup() {
		saveSuccessPopup = null;
	}

	final void clearSaveSuccessView() {
		saveSuccessView = null;
	}

	static void clearDeleteSuccessPopup(PlayActivity activity) {
		activity.deleteSuccessPopup = null;
	}

	/**
	 * Stores the chosen author, then either mixes first or saves at once. After a mix,
	 * onMixComplete calls saveRecord only in mode 3.
	 */
	static void saveWithAuthor(PlayActivity activity, String authorName) {
		activity.authorName = authorName;
		if (activity.needsMix) {
			activity.mixRecording();
		} else {
			activity.saveRecord();
		}
	}

	/**
	 * Resets lyricTime and playFinished, switches to the given mode, drops all popups and clears
	 * pendingRestart. It then posts PlaySongLayoutRunnable, so the rebuild runs on a later turn of
	 * the handler's loop and not inside the current callback.
	 */
	final void restartPlay(int mode) {
		if (ScreenAdapter.density == 0) {
			initDisplayMetrics();
		}
		this.lyricTime = 0;
		playFinished = false;
		playMode = mode;
		dismissPopups();
		pendingRestart = false;
		handler.post(new PlaySongLayoutRunnable(this));
	}

	/**
	 * Dismisses whichever popups are showing and sets all six popup fields and both cached views
	 * to null. Every show method therefore rebuilds its popup on the next call.
	 */
	final void dismissPopups() {
		if ((playOverPopup != null) && (playOverPopup.isShowing())) {
			playOverPopup.dismiss();
		}
		playOverPopup = null;
		playOverView = null;
		if ((saveSuccessPopup != null) && (saveSuccessPopup.isShowing())) {
			saveSuccessPopup.dismiss();
		}
		saveSuccessPopup = null;
		saveSuccessView = null;
		if ((deleteSuccessPopup != null) && (deleteSuccessPopup.isShowing())) {
			deleteSuccessPopup.dismiss();
		}
		deleteSuccessPopup = null;
		if ((saveDialogPopup != null) && (saveDialogPopup.isShowing())) {
			saveDialogPopup.dismiss();
		}
		saveDialogPopup = null;
		if ((deleteDialogPopup != null) && (deleteDialogPopup.isShowing())) {
			deleteDialogPopup.dismiss();
		}
		deleteDialogPopup = null;
		if ((authorPopup != null) && (authorPopup.isShowing())) {
			authorPopup.dismiss();
		}
		authorPopup = null;
	}

	/**
	 * Shows the progress dialog and starts mixing tempWavPath with the song mp3 into
	 * recordDir/recordName_r. The result then arrives through onMixComplete or onMixFailed.
	 */
	final void mixRecording() {
		isMixing = true;
		if (mixProgressDialog == null) {
			mixProgressDialog = new LoadingDialog(this);
		}
		mixProgressDialog.setMessage("合成录音...");
		mixProgressDialog.show();
		String mp3Path = AppHelper.resolveMp3Path((FileUtils.getStoragePath() + "heroOK_lenovo/song" + "/" + song.getSongId()));
		System.out.println("************************mp3path:" + mp3Path);
		wavMixer.mix(tempWavPath, mp3Path, (recordDir + recordName + "_r"),
				true);
	}

	static void clearFirstHeadsetBroadcast(PlayActivity activity) {
		activity.firstHeadsetBroadcast = false;
	}

	/**
	 * Builds a TrackInfo from the song, take name, author, score, lengths and timestamp, and
	 * inserts it. It then adds the name to recordNames for cleanup and posts message 18, followed
	 * by message 8, or finishes when pendingRestart is set.
	 */
	final void saveRecord() {
		if ((playMode == 1)
				|| (playMode == 3)) {
			// The time texts come from whichever player the mode uses: mp3Player in modes 1 and 3,
			// ksongPlayer otherwise.
			recordTimeText = mp3Player.getCurrentTime();
			songTimeText = mp3Player.getTotalTime();
		} else {
			recordTimeText = this.ksongPlayer.getCurrentTime();
			songTimeText = ksongPlayer.getTotalTime();
		}
		TrackInfo record = new TrackInfo();
		record.setSongId(song.getSongId());
		record.setSongName(song.getSongName());
		record.setSinger(song.getSinger());
		record.setSongIndex(song.getSongIndex());
		// onCreate reads the record name back through getRecordName() to rebuild the temp paths.
		record.setRecordName(recordName);
		record.setAuthor(authorName);
		record.setScore(this.currentScore);
		// If showPlayOverPopup has built recordLengthText, its first five characters are dropped.
		// Otherwise the length is rebuilt from recordTimeText as characters 0-1, the score string,
		// the characters from index 3 on, and the second string. Example: 03:25 gives 03, the
		// score string, 25 and the second string.
		if (this.recordLengthText == null) {
			Resources res = getResources();
			record.setRecordLength(recordTimeText.substring(0, 2)
					+ res.getString(R.string.score)
					+ recordTimeText.substring(3, recordTimeText.length())
					+ res.getString(R.string.second));
		} else {
			record.setRecordLength(recordLengthText.substring(5));
		}
		String songLen;
		// songLen is built the same way, but it is only compared with the record length and never
		// stored.
		if (this.songLengthText == null) {
			Resources res = getResources();
			songLen = songTimeText.substring(0, 2)
					+ res.getString(R.string.score)
					+ songTimeText.substring(3,
							recordTimeText.length())
					+ res.getString(R.string.second);
		} else {
			songLen = songLengthText.substring(5);
		}
		// Sing-over state 1 marks a complete take. Either the player reported the end through onLyricsEnded(), or
		// the recorded and song lengths parse to the same duration. checkContestEligible rejects
		// state 0.
		if (this.playFinished || TimeUtils.parseDuration(record.getRecordLength())==TimeUtils.parseDuration(songLen)) {
			record.setSingOverState(1);
		} else {
			record.setSingOverState(0);
		}
		String str = null;
		String timestamp = recordTimestamp;

		// Both blocks cut the fixed yyyyMMddHHmmss fields by position: month from 4-5 and day from
		// 6-7 go into the date, hour from 8-9 and minute from 10-11 into the time. An empty
		// timestamp leaves both null.
		if ((timestamp != null) && (!"".equals(timestamp))) {
			String year;
			String hour;
			year = timestamp.substring(0, 4);
			String month = timestamp.substring(4, 6);
			String date = timestamp.substring(6, 8);
			hour = timestamp.substring(8, 10);
			String minute = timestamp.substring(10, 12);
			String second = timestamp.substring(12, 14);
			str = month + "月" + date + "日";
		}
		record.setDate(str);
		str = null;
		if ((timestamp != null) && (!"".equals(timestamp))) {
			String year;
			String hour;
			year = timestamp.substring(0, 4);
			String month = timestamp.substring(4, 6);
			String date = timestamp.substring(6, 8);
			hour = timestamp.substring(8, 10);
			String minute = timestamp.substring(10, 12);
			String second = timestamp.substring(12, 14);
			str = hour + ":" + minute;
		}
		record.setTime(str);
		RecordManager.getInstance().insert(record);

		if (this.recordNames == null)
			recordNames = new ArrayList();
		recordNames.add(recordName);

		// Message 18 is posted on every save. Message 8 follows only when no restart is pending.
		handler.sendEmptyMessage(18);
		if (this.pendingRestart == false) {
			handler.sendEmptyMessage(8);
		} else {
			finishAndCleanup();
		}
	}

	/**
	 * Stops and releases the active player. It then renames each file whose resolved path ends in
	 * .mp3 or .wav back to the extensionless path it was resolved from. Mode 1 touches only the
	 * orgsong o_ file; other modes touch the song mp3, the current take and every take in
	 * recordNames. The method ends by finishing the activity.
	 */
	final void finishAndCleanup() {
		if (mp3Player != null) {
			mp3Player.hideFeedback();
			mp3Player.stop();
			mp3Player.release();
		} else if (ksongPlayer != null) {
			ksongPlayer.hideFeedback();
			ksongPlayer.stop();
			ksongPlayer.release();
		}
		if (song != null) {
			String songId = song.getSongId();
			String filePath;
			if (playMode == 1) {
				filePath = AppHelper
						.resolveMp3Path((FileUtils.getStoragePath() + "heroOK_lenovo/orgsong"
								+ "/o_" + songId));
				if (filePath.endsWith(".mp3")) {
					FileUtils
							.renameFile(
									filePath,
									(FileUtils.getStoragePath() + "heroOK_lenovo/orgsong"
											+ "/o_" + songId));
				}
			} else {
				filePath = AppHelper
						.resolveMp3Path((FileUtils.getStoragePath() + "heroOK_lenovo/song"
								+ "/" + song.getSongId()));
				if (filePath.endsWith(".mp3")) {
					FileUtils.renameFile(filePath, (FileUtils
							.getStoragePath() + "heroOK_lenovo/song" + "/" + song
							.getSongId()));
				}
				tempWavPath = AppHelper.resolveWavPath(recordDir + recordName);
				if (tempWavPath != null && tempWavPath.endsWith(".wav")) {
					FileUtils.renameFile(tempWavPath, (recordDir
							+ recordName));
				}
				if (recordNames != null && recordNames.size() > 0) {
					for (int i = 0; i < recordNames.size(); i++) {
						filePath = AppHelper.resolveWavPath(recordDir
								+ recordNames.get(i));
						if (filePath.endsWith(".wav")) {
							FileUtils.renameFile(filePath, (recordDir
									+ recordNames.get(i)));
						}
					}
				}
			}
		}
		finish();
	}
	
	/**
	 * Shows the volume feedback on the active player and sets its range and value. The audio
	 * manager, maxVolume and the starting volume are read only on the first call, so later calls
	 * show the cached volume.
	 */
	private void syncVolume() {
		if (mp3Player != null) {
			mp3Player.showFeedback();
		} else if (ksongPlayer != null) {
			ksongPlayer.showFeedback();
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		if (mp3Player != null) {
			mp3Player.setFeedbackMax(maxVolume);
			mp3Player.setFeedbackValue(volume);
		} else if (ksongPlayer != null) {
			ksongPlayer.setFeedbackMax(maxVolume);
			ksongPlayer.setFeedbackValue(volume);
		}
	}
	
	/**
	 * Inflates the popup only when either cached piece is missing, and fills in the length texts
	 * at that moment. The five click listeners are bound again on every call.
	 */
	final void buildSaveSuccessPopup() {
		if (saveSuccessPopup == null || saveSuccessView == null) {
			saveSuccessView = inflater.inflate(R.layout.save_record_success_popupwindow, null,
					false);
			saveSuccessPopup = new PopupWindow(saveSuccessView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			TextView song = (TextView) saveSuccessView.findViewById(R.id.song_length);
			TextView record = (TextView) saveSuccessView
					.findViewById(R.id.record_length);
			song.setText(songLengthText);
			record.setText(recordLengthText);
		}
		((Button) saveSuccessView.findViewById(R.id.replay_ksong))
				.setOnClickListener(new KSongAgainClickListener(this));
		((Button) saveSuccessView.findViewById(R.id.replay_record))
				.setOnClickListener(new PlaybackClickListener(this));
		((Button) saveSuccessView.findViewById(R.id.save_record))
				.setOnClickListener(new DeleteRecordClickListener(this));
		((Button) saveSuccessView.findViewById(R.id.back_list))
				.setOnClickListener(new DismissAndRunClickListener(this));
		((ImageButton) saveSuccessView.findViewById(R.id.playuiPkBtn))
				.setOnClickListener(new PkClickListener(this));
	}

	/**
	 * Releases the KaraokePlayer's effect, then builds the play-over popup once per dismissal with
	 * the score image and the two length texts, and prepares the save-success popup from the same
	 * texts. songTimeText and recordTimeText must each have at least three characters for the
	 * substrings. Playback and save get listeners only when hasRecording is set.
	 */
	static void showPlayOverPopup(PlayActivity activity) {
		if (activity.mp3Player != null) {
			activity.mp3Player.releaseEffect();
		}
		if (activity.playOverPopup == null || activity.playOverView == null) {
			Resources res = activity.getResources();
			activity.playOverView = activity.inflater.inflate(R.layout.play_over_dialog, null, false);
			activity.playOverPopup = new PopupWindow(activity.playOverView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			ImageView scoreView = (ImageView) activity.playOverView.findViewById(R.id.score);
			activity.loadScoreImages();
			scoreView.setImageBitmap(activity.scoreRenderer.renderNumber(activity.currentScore));
			TextView songLengthView = (TextView) activity.playOverView.findViewById(R.id.song_length);
			// Example: songTimeText 04:10 becomes the song_length label, 04, the score string, 10
			// and the second string. The character at index 2 is dropped.
			activity.songLengthText = res.getString(R.string.song_length)
					+ activity.songTimeText.substring(0, 2)
					+ res.getString(R.string.score)
					+ activity.songTimeText.substring(3, activity.songTimeText.length())
					+ res.getString(R.string.second);
			songLengthView.setText(activity.songLengthText);
			TextView recordLengthView = (TextView) activity.playOverView.findViewById(R.id.record_length);
			activity.recordLengthText = res.getString(R.string.record_length)
					+ activity.recordTimeText.substring(0, 2)
					+ res.getString(R.string.score)
					+ activity.recordTimeText.substring(3, activity.recordTimeText.length())
					+ res.getString(R.string.second);
			recordLengthView.setText(activity.recordLengthText);
			// Forces buildSaveSuccessPopup to rebuild with the length texts just computed.
			activity.saveSuccessView = null;
			activity.saveSuccessPopup = null;
			activity.buildSaveSuccessPopup();
		}
		((Button) activity.playOverView.findViewById(R.id.replay_ksong))
				.setOnClickListener(new KSongClickListener(activity));
		Button playbackButton = (Button) activity.playOverView.findViewById(R.id.replay_record);
		if (activity.hasRecording) {
			playbackButton.setOnClickListener(new PlaybackRecordClickListener(activity));
		} else {
			// 没有录音时回放按钮不可用
			playbackButton.setOnClickListener(null);
			// Without a take, both buttons lose their listeners and are restyled, so pressing them
			// does nothing.
			playbackButton.setTextColor(activity.getResources().getColor(R.color.TextColorOfProduce));
			playbackButton.setBackgroundResource(R.drawable.song_play_enable_btn);
		}
		Button saveButton = (Button) activity.playOverView.findViewById(R.id.save_record);
		if (activity.hasRecording) {
			saveButton.setOnClickListener(new SaveRecordClickListener(activity));
		} else {
			saveButton.setOnClickListener(null);
			saveButton.setTextColor(activity.getResources().getColor(R.color.TextColorOfProduce));
			saveButton.setBackgroundResource(R.drawable.song_play_enable_btn);
		}
		((Button) activity.playOverView.findViewById(R.id.back_list))
				.setOnClickListener(new ContinueClickListener(activity));
		activity.playOverPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * scoreRenderer serves as the loaded flag, so the ten bitmaps are decoded at most once per
	 * activity. It is cleared only in onDestroy.
	 */
	final void loadScoreImages() {
		if (scoreRenderer == null) {
			scoreBitmaps = new Bitmap[10];
			scoreBitmaps[0] = AppHelper.decodeResource(
					R.drawable.result_total_score0);
			scoreBitmaps[1] = AppHelper.decodeResource(
					R.drawable.result_total_score1);
			scoreBitmaps[2] = AppHelper.decodeResource(
					R.drawable.result_total_score2);
			scoreBitmaps[3] = AppHelper.decodeResource(
					R.drawable.result_total_score3);
			scoreBitmaps[4] = AppHelper.decodeResource(
					R.drawable.result_total_score4);
			scoreBitmaps[5] = AppHelper.decodeResource(
					R.drawable.result_total_score5);
			scoreBitmaps[6] = AppHelper.decodeResource(
					R.drawable.result_total_score6);
			scoreBitmaps[7] = AppHelper.decodeResource(
					R.drawable.result_total_score7);
			scoreBitmaps[8] = AppHelper.decodeResource(
					R.drawable.result_total_score8);
			scoreBitmaps[9] = AppHelper.decodeResource(
					R.drawable.result_total_score9);
			scoreRenderer = new DigitRenderer();
			scoreRenderer.setDigitBitmaps(scoreBitmaps);
		}
	}

	/**
	 * The score image is drawn when the dialog is built, so later shows keep that score until
	 * dismissPopups drops the dialog.
	 */
	static void showSaveDialog(PlayActivity activity) {
		if (activity.saveDialogPopup == null) {
			View view = activity.inflater.inflate(R.layout.save_record_dialog, null, false);
			activity.saveDialogPopup = new PopupWindow(view,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			ImageView scoreView = (ImageView) view.findViewById(R.id.score);
			activity.loadScoreImages();
			scoreView.setImageBitmap(activity.scoreRenderer.renderNumber(activity.currentScore));
			((Button) view.findViewById(R.id.ok)).setOnClickListener(new SaveKSongClickListener(activity));
			((Button) view.findViewById(R.id.no)).setOnClickListener(new DeleteKSongClickListener(activity));
		}
		activity.saveDialogPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Writes the display size into ScreenAdapter and runs its setup. It then takes the density
	 * from the resource density of the ball drawable that openRawResource fills into tv.
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TypedValue tv = new TypedValue();
		getResources().openRawResource(R.drawable.ball, tv);
		ScreenAdapter.screenWidth = dm.widthPixels;
		ScreenAdapter.screenHeight = dm.heightPixels;
		ScreenAdapter.initScreen();
		// This is set last, so a non-zero density means initScreen has already run with the new
		// width and height.
		ScreenAdapter.density = tv.density;
	}

	/**
	 * Built once and reused until dismissPopups. ToggleInputTask runs 500 ms after the show on the
	 * Timer's own thread, not on the UI thread.
	 */
	static void showAuthorPopup(PlayActivity activity) {
		if (activity.authorPopup == null) {
			View view = activity.inflater.inflate(R.layout.author_popupwindow, null, false);
			activity.authorPopup = new PopupWindow(view,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			EditText authorText = (EditText) view.findViewById(R.id.author);
			((Button) view.findViewById(R.id.complete))
					.setOnClickListener(new AuthorDoneClickListener(activity, authorText));
		}
		activity.authorPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
		new Timer().schedule(new ToggleInputTask(activity), 500L);
	}

	/**
	 * Unlike the other popups, this one is inflated fresh on every call and replaces the field.
	 */
	static void showDeleteDialog(PlayActivity activity) {
		View view = activity.inflater.inflate(R.layout.delete_record_dialog, null, false);
		activity.deleteDialogPopup = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		((Button) view.findViewById(R.id.ok)).setOnClickListener(new DeleteRecordConfirmClickListener(activity));
		((Button) view.findViewById(R.id.no)).setOnClickListener(new CancelClickListener(activity));
		activity.deleteDialogPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * The success popup offers a new karaoke run or closing, and it is reused until dismissPopups
	 * drops it.
	 */
	static void showDeleteSuccessPopup(PlayActivity activity) {
		if (activity.deleteSuccessPopup == null) {
			View view = activity.inflater.inflate(R.layout.delete_record_success_popupwindow, null,
					false);
			activity.deleteSuccessPopup = new PopupWindow(view,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			((Button) view.findViewById(R.id.replay_ksong))
					.setOnClickListener(new RepeatKSongClickListener(activity));
			((Button) view.findViewById(R.id.back_list))
					.setOnClickListener(new ClosePanelClickListener(activity));
		}
		activity.deleteSuccessPopup.showAtLocation(activity.parentLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Looks up the saved record by recordName. A score under 60 or sing-over state 0 shows a notice and
	 * returns false.
	 */
	static boolean checkContestEligible(PlayActivity activity) {
		// Example: a score of exactly 60 with sing-over state 1 passes. A score of 59, or any
		// score with state 0, shows the notice and returns false.
		boolean eligible = true;
		TrackInfo record = RecordManager.getInstance()
				.getRecordOfListByRecordName(activity.recordName);
		// 参赛要求：完整演唱且不低于60分
		if (record.getScore() < 60 || record.getSingOverState() == 0) {
			ConfirmDialog dialog = new ConfirmDialog(activity, new NoOpDialogButtonListener(activity));
			dialog.setButtonTexts(null, "确定");
			dialog.setButtonCount(1);
			dialog.setMessage("参赛歌曲需演唱完整且得分不低于60分");
			dialog.show();
			eligible = false;
		}
		return eligible;
	}

	/**
	 * Only a KaraokePlayer is affected. With a SongPlayer this does nothing.
	 */
	static void hideKaraokeView(PlayActivity activity) {
		if (activity.mp3Player != null) {
			activity.mp3Player.showResult();
		}
	}

	/**
	 * Reopens the song's .kr archive each time, closing any earlier one, and decodes its first
	 * image into backgroundBitmap. An image equal to lastImageName is not decoded again. Errors are
	 * printed and leave the previous bitmap in place.
	 */
	static void loadBackground(PlayActivity activity) {
		String imageName = null;
		try {
			if (activity.krArchive != null) {
				activity.krArchive.close();
				activity.krArchive = null;
			}
			activity.krArchive = new ResourceArchive();
			activity.krArchive.open(FileUtils.getStoragePath() + "heroOK_lenovo/kr" + "/"
					+ activity.song.getSongId() + ".kr");
			if (activity.lyricParser == null) {
				activity.lyricParser = new LyricParser();
			}
			// The parser is created once and then reused, parsing the index of each newly opened
			// archive.
			activity.lyricParser.parse(activity.krArchive.getIndex());
			if (activity.lyricParser != null) {
				if (0L > 0L && !activity.lastImageName.equals("")) {
					imageName = activity.lyricParser.getLeadingLine();
				} else {
					imageName = activity.lyricParser.getFirstLine();
				}
			}
			// A null or empty name, or the name already decoded, is skipped. If readEntry returns
			// null, both the bitmap and lastImageName stay unchanged.
			if (imageName != null && imageName.length() > 0 && !imageName.equals(activity.lastImageName)) {
				try {
					if (activity.krArchive != null) {
						byte[] data = activity.krArchive.readEntry(imageName);
						if (data != null) {
							activity.backgroundBitmap = AppHelper.decodeScaledBytes(data);
							activity.lastImageName = imageName;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks and stops the active player, then branches on the mode. Mode 3 takes the time texts,
	 * releases the player, posts message 3 and updates the sing-time and stats counters. Mode 4
	 * takes the texts and posts 8 if the take is saved, or 3 if not. Modes 1 and 2 write their
	 * stats log and finish. Any other mode only stops the player.
	 */
	@Override
	public final void onPlayComplete() {
		if (mp3Player != null) {
			mp3Player.setMark(4);
			mp3Player.stop();
		} else if (ksongPlayer != null) {
			ksongPlayer.setMark(4);
			ksongPlayer.stop();
		}
		if (playMode == 3) {
			recordTimeText = mp3Player.getCurrentTime();
			songTimeText = mp3Player.getTotalTime();
			mp3Player.release();
			mp3Player.hideResult();
			handler.sendEmptyMessage(3);
			// The stored start is a millisecond clock cast to int the same way, as onStopClick
			// writes it, so the difference divided by 1000 is elapsed seconds. Example: a start of
			// 1,000,000 and a current value of 1,185,000 give 185.
			GeneralDataManager.getInstance()
					.updateSongKTimeCount(
							((int) System.currentTimeMillis() - GeneralDataManager
									.getInstance().getCurrKsongTime()) / 1000);
			// Epoch seconds, divided before the int cast; the start time it is subtracted from is
			// taken the same way, as onStopClick does.
			KSongStatsManager.getInstance().setTime(
					(int) (System.currentTimeMillis() / 1000)
							- KSongStatsManager.getInstance().getStartTime());
		} else if ((playMode != 2)
				&& (playMode != 1)) {
			if (playMode == 4) {
				boolean recordExists = RecordManager.getInstance()
						.checkRecordisExist(recordName);
				recordTimeText = ksongPlayer.getCurrentTime();
				songTimeText = ksongPlayer.getTotalTime();
				if (!recordExists)
					handler.sendEmptyMessage(3);
				else {
					handler.sendEmptyMessage(8);
				}
			}
		} else {
			switch (playMode) {
			case 1:
				GeneralDataManager.getInstance()
						.updateSingingLeadTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrSingingTime()) / 1000);
				SingingLeadLog.getInstance().setHeadsetState(this.headsetState);
				SingingLeadLog.getInstance().setTime(
						(int) (System.currentTimeMillis() / 1000)
								- SingingLeadLog.getInstance().getStartTime());
				LogActionManager.getInstance().createSingingLeadLogAction(
						SingingLeadLog.getInstance().getData());
				break;
			case 2:
				GeneralDataManager.getInstance()
						.updateRecordPalyTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrRecordPalyTime()) / 1000);
				PlayStatsManager.getInstance().setSongId(song.getSongId());
				PlayStatsManager.getInstance().setSongName(song.getSongName());
				PlayStatsManager.getInstance().setHeadsetState(this.headsetState);
				PlayStatsManager.getInstance().setSinger(song.getSinger());
				PlayStatsManager.getInstance().setTime(
						(int) (System.currentTimeMillis() / 1000)
								- PlayStatsManager.getInstance().getStartTime());
				LogActionManager.getInstance().createRecordPalyLogAction(
						PlayStatsManager.getInstance().getData());
				break;
			default:
				break;
			}
			finishAndCleanup();
		}
	}

	@Override
	public final void onDuration(int duration) {
		this.songDuration = duration;
	}

	/**
	 * The first lyric line makes the run count as a take, which lets the play-over popup wire
	 * playback and save.
	 */
	@Override
	public final void onLyricsStarted() {
		hasRecording = true;
	}

	/**
	 * Posts message 1 on every time tick, so the handler runs once per update.
	 */
	@Override
	public final void onTimeUpdate(int time) {
		this.lyricTime = time;
		handler.sendEmptyMessage(1);
	}

	/**
	 * In mode 3 the end of playback freezes the score, because onScore ignores updates once
	 * playFinished is set. saveRecord then treats the take as complete.
	 */
	@Override
	public final void onLyricsEnded() {
		System.out.println("*************************isPlayOver");
		if (playMode == 3) {
			playFinished = true;
			handler.sendEmptyMessage(17);
		}
	}

	@Override
	public final void onScore(int score) {
		// Scores that arrive after the end are dropped, not kept for later.
		if (this.playFinished) {
			return;
		} else {
			this.currentScore = score;
		}
	}

	/**
	 * In mode 3 with a take, pendingRestart makes the later save or failed mix end the activity.
	 * Without a take, and in modes 1 and 2, the activity finishes at once. Mode 4 branches on
	 * whether the take is saved, as onPlayComplete() does.
	 */
	@Override
	public final void onBackClick() {
		if (playMode == 3) {
			// The counters are updated before the branch, so they are counted whether or not a
			// take exists.
			GeneralDataManager.getInstance()
					.updateSongKTimeCount(
							((int) System.currentTimeMillis() - GeneralDataManager
									.getInstance().getCurrKsongTime()) / 1000);
			KSongStatsManager.getInstance().setTime(
					(int) (System.currentTimeMillis() / 1000)
							- KSongStatsManager.getInstance().getStartTime());
			if (this.hasRecording) {
				this.pendingRestart = true;
				mp3Player.stop();
				mp3Player.release();
				handler.sendEmptyMessage(6);
			} else {
				finishAndCleanup();
			}
		} else {
			switch (playMode) {
			case 1:
				GeneralDataManager.getInstance()
						.updateSingingLeadTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrSingingTime()) / 1000);
				SingingLeadLog.getInstance().setHeadsetState(this.headsetState);
				SingingLeadLog.getInstance().setTime(
						(int) (System.currentTimeMillis() / 1000)
								- SingingLeadLog.getInstance().getStartTime());
				LogActionManager.getInstance().createSingingLeadLogAction(
						SingingLeadLog.getInstance().getData());
				break;
			case 2:
				GeneralDataManager.getInstance()
						.updateRecordPalyTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrRecordPalyTime()) / 1000);
				PlayStatsManager.getInstance().setSongId(song.getSongId());
				PlayStatsManager.getInstance().setSongName(song.getSongName());
				PlayStatsManager.getInstance().setHeadsetState(this.headsetState);
				PlayStatsManager.getInstance().setSinger(song.getSinger());
				PlayStatsManager.getInstance().setTime(
						(int) (System.currentTimeMillis() / 1000)
								- PlayStatsManager.getInstance().getStartTime());
				LogActionManager.getInstance().createRecordPalyLogAction(
						PlayStatsManager.getInstance().getData());

				break;
			default:
				break;
			}
			if (playMode == 4) {
				ksongPlayer.setMark(4);
				ksongPlayer.stop();
				ksongPlayer.release();
				if (RecordManager.getInstance().checkRecordisExist(
						recordName)) {
					handler.sendEmptyMessage(8);
				} else {
					handler.sendEmptyMessage(3);
				}
			}else{
				finishAndCleanup();
			}
		}
	}

	/**
	 * Applies a volume chosen on the player's feedback control straight to the music stream with
	 * the sound flag, and keeps volume in step with it.
	 */
	@Override
	public final void onProgress(int volume) {
		this.volume = volume;
		// Message 13 is removed and sent again, so it fires 4 s after the last change, not after
		// the first.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		this.handler.removeMessages(13);
		this.handler.sendEmptyMessageDelayed(13, 4000);
	}

	/**
	 * Both players use one code convention for setMark: 1 on pause, 2 on resume (3
	 * in mode 3 for the KaraokePlayer), 4 on stop.
	 */
	@Override
	public final void onPlayClick() {
		if (mp3Player != null) {
			// A started player toggles between pause and resume. A stopped one is restarted in the
			// same mode, except in mode 3, where only a pause or resume applies.
			if (mp3Player.isPlaying()) {
				if (mp3Player.isPaused()) {
					if (playMode == 3)
						mp3Player.setMark(3);
					else
						mp3Player.setMark(2);
					mp3Player.resume();
				} else {
					mp3Player.setMark(1);
					mp3Player.pause();
				}
			} else if (playMode != 3) {
				// 点歌录制弹窗没有重唱 播放完成之后无
				mp3Player.setMark(2);
				restartPlay(playMode);
			}
		} else if (ksongPlayer != null) {
			// For the SongPlayer, isPrepared plays the role that isPlaying has for the
			// KaraokePlayer.
			if (ksongPlayer.isPrepared()) {
				if (ksongPlayer.isPaused()) {
					ksongPlayer.setMark(2);
					ksongPlayer.resume();
				} else {
					ksongPlayer.setMark(1);
					ksongPlayer.pause();
				}
			} else {
				ksongPlayer.setMark(2);
				restartPlay(playMode);
			}
		}
	}

	/**
	 * Seeks the SongPlayer to position, but only while it is not paused. With a KaraokePlayer,
	 * this call has no effect.
	 */
	@Override
	public final void onComplete(int position) {
		if ((this.ksongPlayer != null) && !ksongPlayer.isPaused()) {
			ksongPlayer.seekTo(position);
		}
	}

	/**
	 * If the volume feedback is already showing, message 13 is sent at once in place of the
	 * pending delayed one. Otherwise syncVolume shows the feedback and message 13 follows after 4
	 * s.
	 */
	@Override
	public final void onVolumeClick() {
		if (mp3Player != null) {
			if (mp3Player.isFeedbackShowing()) {
				handler.removeMessages(13);
				handler.sendEmptyMessage(13);
				return;
			}
		} else if (this.ksongPlayer != null) {
			if (this.ksongPlayer.isFeedbackShowing()) {
				handler.removeMessages(13);
				handler.sendEmptyMessage(13);
				return;
			}
		}
		syncVolume();
		handler.sendEmptyMessageDelayed(13,
				4000L);
	}

	/**
	 * Stops a KaraokePlayer. In mode 3 it also counts the stop press, takes the time texts and
	 * posts message 3; in other modes it rewinds the player for another run. A SongPlayer is only
	 * stopped.
	 */
	@Override
	public final void onRecordClick() {
		if (mp3Player != null) {
			mp3Player.setMark(4);
			mp3Player.stop();
			if (playMode == 3) {
				GeneralDataManager.getInstance()
						.updateSongKTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrKsongTime()) / 1000);
				ButtonClickCountManager.getInstance().updateStopKSongClick();
				KSongStatsManager.getInstance().setTime(
						(int) (System.currentTimeMillis() / 1000)
								- KSongStatsManager.getInstance().getStartTime());
				recordTimeText = mp3Player.getCurrentTime();
				songTimeText = mp3Player.getTotalTime();
				handler.sendEmptyMessage(3);
			} else {
				GeneralDataManager.getInstance()
						.updateSingingLeadTimeCount(
								((int) System.currentTimeMillis() - GeneralDataManager
										.getInstance().getCurrSingingTime()) / 1000);
				mp3Player.resetCurrentTime();
				mp3Player.reset();
			}
		} else if (ksongPlayer != null) {
			ksongPlayer.stop();
		}
	}

	/**
	 * With enough storage and both the song file and the lyric present, switches to mode 3 and
	 * starts the karaoke timers. It also closes out the record-play stats of the take being
	 * replayed. With too little storage nothing happens.
	 */
	@Override
	public final void onStopClick() {
		if (FileUtils.hasEnoughStorage()) {
			// recordData must be non-null here.
			if (!FileUtils.hasSongAndLyric(recordData.getSongId())) {
				AppHelper.showToast(this, "歌曲文件不存在");
				return;
			}

			// restartPlay only posts the rebuild, so the timers set below are in place before the
			// new player starts.
			restartPlay(3);

			GeneralDataManager.getInstance().updateCurrKsongTime(
					(int) System.currentTimeMillis());
			GeneralDataManager.getInstance()
					.updateRecordPalyTimeCount(
							((int) System.currentTimeMillis() - GeneralDataManager
									.getInstance().getCurrRecordPalyTime()) / 1000);
			PlayStatsManager.getInstance().setSongId(song.getSongId());
			PlayStatsManager.getInstance().setSongName(song.getSongName());
			PlayStatsManager.getInstance().setHeadsetState(this.headsetState);
			PlayStatsManager.getInstance().setSinger(song.getSinger());
			PlayStatsManager.getInstance().setTime(
					(int) (System.currentTimeMillis() / 1000)
							- PlayStatsManager.getInstance().getStartTime());
			LogActionManager.getInstance().createRecordPalyLogAction(
					PlayStatsManager.getInstance().getData());
			// Stored as epoch seconds, which matches the subtractions in onPlayComplete() and onBackClick.
			KSongStatsManager.getInstance()
					.setStartTime((int) (System.currentTimeMillis() / 1000));
		}
	}

	/**
	 * Takes the time texts, then marks, hides the result and stops the player. Only mode 3 goes on
	 * to post message 3.
	 */
	@Override
	public final void onRefresh() {
		recordTimeText = mp3Player.getCurrentTime();
		songTimeText = mp3Player.getTotalTime();
		mp3Player.setMark(4);
		if (mp3Player != null) {
			mp3Player.hideResult();
			mp3Player.stop();
			if (playMode == 3) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Releases the surface, drops popups and recycles the digit bitmaps. It also removes
	 * recordName from RecordManager when checkRecordisExist reports it as absent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (surfaceView != null){
			surfaceView.release();
			
		}
		// Removing the callback first keeps the delayed registration from running after destroy.
		// If it had already run, receiverRegistered makes sure the receiver is unregistered.
		handler.removeCallbacks(headsetRegister);
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}
		dismissPopups();
		parentLayout = null;
		if (!RecordManager.getInstance().checkRecordisExist(recordName))
			RecordManager.getInstance().delete(recordName);

		if (scoreBitmaps != null) {
			for (int i = 0; i < scoreBitmaps.length; i++) {
				if ((scoreBitmaps[i] != null)
						&& (!scoreBitmaps[i].isRecycled())) {
					scoreBitmaps[i].recycle();
				}
			}
		}
		if (scoreRenderer != null) {
			scoreRenderer.clearPendingText();
			scoreRenderer = null;
		}
	}

	/**
	 * While the save-success popup shows, every key is consumed. Back is ignored during loading,
	 * within 2 s of the last surface touch, and within 1 s of the previous accepted back. An
	 * accepted back ends the mode much as onBackClick does, except that mode 3 stops without
	 * releasing and mode 4 takes the time texts without releasing. Volume keys step the stream
	 * while the feedback shows, or show the feedback first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((this.saveSuccessPopup != null)
				&& (this.saveSuccessPopup.isShowing())) {
			return true;
		}
		// handled starts true, so volume keys are consumed even when no player exists and never reach
		// the system volume handling.
		boolean handled = true;
		switch (keyCode) {
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			if ((this.loadingLayout != null)
					&& (this.loadingLayout.getVisibility() == View.VISIBLE)) {
				handled = true;
			} else {
				if (System.currentTimeMillis() - this.surfaceView.getLastTouchTime() <= 2000L)
					return true;
				boolean accepted = true;
				// 一秒内的重复返回键不处理
				if (System.currentTimeMillis() - this.lastKeyTime > 1000L) {
					this.lastKeyTime = System.currentTimeMillis();
					accepted = true;
				} else {
					accepted = false;
				}
				if (accepted) {
					this.lastKeyTime = System.currentTimeMillis();
					// Writing the key time into the surface means the 2 s touch guard above also
					// blocks the next back press for 2 s.
					surfaceView.setLastTouchTime(lastKeyTime);

					if (this.playMode == 3) {
						GeneralDataManager
								.getInstance()
								.updateSongKTimeCount(
										((int) System.currentTimeMillis() - GeneralDataManager
												.getInstance()
												.getCurrKsongTime()) / 1000);
						KSongStatsManager.getInstance().setTime(
								(int) (System.currentTimeMillis() / 1000)
										- KSongStatsManager.getInstance().getStartTime());
						if (this.hasRecording) {
							pendingRestart = true;
							mp3Player.stop();
							handler.sendEmptyMessage(6);
						} else {
							finishAndCleanup();
						}
					} else {
						switch (this.playMode) {
						case 1:
							GeneralDataManager
									.getInstance()
									.updateSingingLeadTimeCount(
											((int) System.currentTimeMillis() - GeneralDataManager
													.getInstance()
													.getCurrSingingTime()) / 1000);
							SingingLeadLog.getInstance().setHeadsetState(this.headsetState);
							SingingLeadLog.getInstance().setTime(
									(int) (System.currentTimeMillis() / 1000)
											- SingingLeadLog.getInstance().getStartTime());
							LogActionManager.getInstance()
									.createSingingLeadLogAction(
											SingingLeadLog.getInstance().getData());
							break;
						case 2:
							GeneralDataManager
									.getInstance()
									.updateRecordPalyTimeCount(
											((int) System.currentTimeMillis() - GeneralDataManager
													.getInstance()
													.getCurrRecordPalyTime()) / 1000);
							PlayStatsManager.getInstance().setSongId(song.getSongId());
							PlayStatsManager.getInstance().setSongName(song.getSongName());
							PlayStatsManager.getInstance().setHeadsetState(this.headsetState);
							PlayStatsManager.getInstance().setSinger(song.getSinger());
							PlayStatsManager.getInstance().setTime(
									(int) (System.currentTimeMillis() / 1000)
											- PlayStatsManager.getInstance().getStartTime());
							LogActionManager.getInstance()
									.createRecordPalyLogAction(
											PlayStatsManager.getInstance().getData());
							break;
						default:
							break;
						}

						if (this.playMode == 4) {
							this.ksongPlayer.setMark(4);
							this.recordTimeText = this.ksongPlayer.getCurrentTime();
							this.songTimeText = this.ksongPlayer.getTotalTime();
							this.ksongPlayer.stop();
							if (RecordManager
									.getInstance().checkRecordisExist(
											this.recordName)) {
								this.handler.sendEmptyMessage(8);
							} else {
								this.handler.sendEmptyMessage(3);
							}
						} else {
							finishAndCleanup();
						}
					}
				}
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			if ((this.loadingLayout != null)
					&& (this.loadingLayout.getVisibility() == View.VISIBLE)) {
				handled = true;
			} else if (this.mp3Player != null) {
				if (this.mp3Player.isFeedbackShowing()) {
					// Example: volume 14 with maxVolume 15 becomes 15, and a further press keeps
					// it at 15.
					this.volume = (1 + this.volume);
					if (this.volume >= this.maxVolume)
						this.volume = this.maxVolume;
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, AudioManager.FLAG_PLAY_SOUND);
					this.mp3Player.setFeedbackValue(this.volume);
					this.handler.removeMessages(13);
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				} else {
					syncVolume();
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				}
			} else if (this.ksongPlayer != null) {
				if (this.ksongPlayer.isFeedbackShowing()) {
					this.volume = 1 + this.volume;
					if (this.volume >= this.maxVolume)
						volume = maxVolume;
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, AudioManager.FLAG_PLAY_SOUND);
					this.ksongPlayer.setFeedbackValue(volume);
					this.handler.removeMessages(13);
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				} else {
					syncVolume();
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				}
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if ((this.loadingLayout != null)
					&& (this.loadingLayout.getVisibility() == View.VISIBLE)) {
				handled = true;
			} else if (this.mp3Player != null) {
				if (this.mp3Player.isFeedbackShowing()) {
					// Example: volume 1 becomes 0, and a further press keeps it at 0, so the
					// stream never gets a negative value.
					this.volume -= 1;
					if (this.volume <= 0)
						volume = 0;
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, AudioManager.FLAG_PLAY_SOUND);
					this.mp3Player.setFeedbackValue(this.volume);
					this.handler.removeMessages(13);
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				} else {
					syncVolume();
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				}
			} else if (this.ksongPlayer != null) {
				if (this.ksongPlayer.isFeedbackShowing()) {
					this.volume -= 1;
					if (this.volume <= 0)
						this.volume = 0;
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, AudioManager.FLAG_PLAY_SOUND);
					this.ksongPlayer.setFeedbackValue(this.volume);
					this.handler.removeMessages(13);
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				} else {
					syncVolume();
					this.handler.sendEmptyMessageDelayed(13, 4000L);
					handled = true;
				}
			}
			break;
		}
		return handled;
	}

	/**
	 * Replaces the take with the mix by deleting the take file and renaming the _r file onto its
	 * name. It then saves in mode 3, or posts message 21 in other modes.
	 */
	@Override
	public void onMixComplete() {
		this.needsMix = false;
		isMixing = false;
		File mixedFile = new File(recordDir + recordName + "_r");
		File takeFile = new File(recordDir + recordName);
		takeFile.delete();
		mixedFile.renameTo(takeFile);
		mixProgressDialog.dismiss();
		if (playMode == 3) {
			saveRecord();
		} else {
			handler.sendEmptyMessage(21);
		}

	}

	/**
	 * Marks the _r file for deletion when the virtual machine exits and, for a KaraokePlayer,
	 * takes the time texts, then posts message 19. In mode 3 it posts message 3 unless
	 * pendingRestart asks it to finish; any other mode finishes.
	 */
	@Override
	public void onMixFailed(int error) {
		isMixing = false;
		File mixedFile = new File(recordDir + recordName + "_r");
		mixedFile.deleteOnExit();
		if (mp3Player != null) {
			recordTimeText = mp3Player.getCurrentTime();
			songTimeText = mp3Player.getTotalTime();
		}
		mixProgressDialog.dismiss();
		handler.sendEmptyMessage(19);
		if (playMode == 3) {
			if (pendingRestart == false) {
				handler.sendEmptyMessage(3);
			} else {
				finishAndCleanup();
			}
		} else {
			finishAndCleanup();
		}

	}

	/**
	 * Stores the percentage for the handler and posts message 20 on each step.
	 */
	@Override
	public void onMixProgress(int percent) {
		mixProgress = percent;
		handler.sendEmptyMessage(20);
	}

	/**
	 * Set by saveWithAuthor and written into the record by saveRecord. It stays null until an
	 * author is chosen.
	 */
	String authorName = null;

	private int songDuration = 0;
	private int lyricTime = 0;
	/**
	 * Created when the instance is constructed, before onCreate runs, so the delayed post in
	 * onCreate already has a handler.
	 */
	Handler handler = new PlayHandler(this);

	/**
	 * Both texts are built by showPlayOverPopup with a label in front. saveRecord drops their
	 * first five characters, and clearRecordLengthText resets the record text.
	 */
	String songLengthText = null;
	String recordLengthText = null;
	int mixProgress = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Both startPaused flags are static, so they are set here and cleared in onResume for
		// every player instance.
		KaraokePlayer.startPaused = true;
		SongPlayer.startPaused = true;
		// A mix that is still running is stopped and passed through onMixFailed, which may finish
		// the activity before playback is paused.
		if (this.isMixing && wavMixer.isRunning()) {
			wavMixer.stop();
			this.onMixFailed(0);
		}
		if (this.mp3Player != null) {
			// Records whether playback was running, then pauses it and sets mark 1.
			wasPlayingOnPause = this.mp3Player.isPlaying()
					&& !this.mp3Player.isPaused();
			this.mp3Player.suspendScroll();

			if (this.mp3Player.isPlaying()) {
				this.mp3Player.setMark(1);
				mp3Player.pause();
			}

		} else if (this.ksongPlayer != null) {
			wasPlayingOnPause = this.ksongPlayer.isPrepared()
					&& !this.ksongPlayer.isPaused();
			this.ksongPlayer.suspend();
			if (this.ksongPlayer.isPrepared()) {
				ksongPlayer.setMark(1);
				this.ksongPlayer.pause();
			}
		}

	}

	/**
	 * If playback was running, a started KaraokePlayer is resumed with the mark for its mode and
	 * played, while a prepared SongPlayer is resumed and redrawn. Otherwise the KaraokePlayer is
	 * refreshed and played, or a prepared SongPlayer is played, and the SongPlayer is redrawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		KaraokePlayer.startPaused = false;
		SongPlayer.startPaused = false;

		if (wasPlayingOnPause) {
			if (this.mp3Player != null) {
				if (this.mp3Player.isPlaying()) {
					if (this.playMode == 3) {
						this.mp3Player.setMark(3);
					} else {
						this.mp3Player.setMark(2);
					}
					mp3Player.resume();
				}

				mp3Player.play();
			} else if (this.ksongPlayer != null) {
				if (this.ksongPlayer.isPrepared()) {
					this.ksongPlayer.setMark(2);
					this.ksongPlayer.resume();
				}
				this.ksongPlayer.redraw();
			}
		} else if (this.mp3Player != null) {
			mp3Player.refresh();
			mp3Player.play();
		} else if (this.ksongPlayer != null) {
			if (this.ksongPlayer.isPrepared()) {
				this.ksongPlayer.play();
			}
			this.ksongPlayer.redraw();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
