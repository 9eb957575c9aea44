/*
 * Shows the user's recordings as a list and turns taps into actions on the chosen record. onResume
 * rebuilds the tab bar with tab 2 selected, starts a LoadRecordsThread and registers this screen
 * with RecordManager; onPause removes that registration, so updateUI calls only arrive while the
 * screen is in front. A plain row tap opens the play/delete/redo dialog, whose choice is handled
 * by RecordActionListener. The adapter's onItemClicked callback uses the record's share state to
 * enter the contest, cancel sharing or start sharing. currentRecord is the state shared by every
 * dialog listener and by startPlay, so each tap path sets it before any dialog is shown.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.context.BaseListActivity;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.TrackInfo;
import com.app.hero.model.ad.AdHost;
import com.app.hero.model.ad.AdLayoutManager;
import com.app.hero.model.ad.AdRefreshListener;
import com.app.hero.model.manager.RecordManager;
import com.app.hero.model.manager.RecordManagerListener;
import com.app.hero.stat.SingTimeRecorder;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;
import com.app.hero.ui.adapters.RecordClickListener;
import com.app.hero.ui.adapters.RecordListAdapter;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.ItemSelectListener;
import com.app.hero.ui.dialog.ListDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen listing the user's own recordings, shown as tab 2 of the navigation bar. Tapping a row
 * opens the play/delete/redo menu, and the row's own callback routes by share state.
 */
public class MyRecordSongActivity extends BaseListActivity implements TabSelectListener,AdHost,AdRefreshListener,
RecordManagerListener, RecordClickListener
{
	/**
	 * 录音菜单项序号
	 */
	private final int playIndex = 0; 
	private final int deleteIndex = 1;
	private final int redoIndex = 2;
	/**
	 * Positions 0 to 2 line up with playIndex, deleteIndex and redoIndex; the fourth item is the
	 * back entry.
	 */
	private final String[] recordMenuItems = { "播放", "删除", "重新K歌", "返回" };
	private final String[] cancelShareMenuItems = { "取消分享", "返回" };
	private final String[] shareMenuItems = { "开始分享", "取消分享", "返回" };
	/**
	 * Row positions from onListItemClick and onItemClicked index straight into this list, so it
	 * must hold the rows in the order they are shown.
	 */
	ArrayList recordList = null;
	private TabBar navigationBar = null;
	/**
	 * The record that the open dialog, startPlay and the contest flow act on; it is replaced on
	 * every accepted tap.
	 */
	TrackInfo currentRecord = null;
	private TextView titleView = null;
	RecordListAdapter recordAdapter = null;
	LinearLayout noSongView = null;
	private MainMenuController menuController = null;
	ProgressBar progressBar = null;
	AdLayoutManager adLayout = null;
	/**
	 * startPlay posts a DeleteRecordRunnable here when a record's files are missing.
	 */
	Handler recordHandler = new RecordAdapterHandler(this);
	/**
	 * Time of the last accepted row tap, used by the 500 ms guard in onListItemClick.
	 */
	private long lastClickTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The fade transition is set before super.onCreate, as every tab screen in this package
		// does.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_song_list);
		titleView = (TextView) findViewById(R.id.title);
		noSongView = (LinearLayout) findViewById(R.id.no_song);
		menuController = MainMenuController.getInstance();
		menuController.bindActivity(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menuController.inflateMenu(menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// The null check covers the case where isDownloadEnabled was off, so no ad layout was ever
		// built.
		super.onDestroy();
		if (adLayout != null)
		{
			adLayout.disposeAds();
			adLayout = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Set again in onResume, which also reloads the records.
		RecordManager.getInstance().setRecordManagerListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back never closes the screen directly; it opens the shared exit dialog and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			menuController.showExitDialog();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Taps closer than 500 ms to the last accepted tap are dropped. For example, taps at 1000
		// ms and 1300 ms open one dialog. The gap must exceed 500 ms, not merely equal it.
		if (System.currentTimeMillis() - lastClickTime > 500)
		{
			lastClickTime = System.currentTimeMillis();
			currentRecord= (TrackInfo)recordList.get(position);
			ListDialog listDialog = new ListDialog(this, recordMenuListener);
			listDialog.setItems(recordMenuItems);
			listDialog.setTitle(currentRecord.getSongName());
			listDialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Ads are built only when none exist, so returning to this screen does not stack a second
		// layout.
		if (adLayout == null)
			initAdLayout();
		// Records are reloaded on every resume, so changes made while the user was on another
		// screen appear on return.
		LoadRecordsThread thread = new LoadRecordsThread(this);
		thread.start();
		// A new TabBar is bound on each resume with tab 2 selected, which is the case
		// onTabSelected ignores.
		navigationBar = new TabBar();
		navigationBar.setOnTabSelectListener(MyRecordSongActivity.this);
		titleView.setText(R.string.my_record);
		navigationBar.bind((LinearLayout) findViewById(R.id.navigationBar), 2);
		// The menu controller is a singleton shared by all the tab screens, so it is rebound here
		// after another screen has taken it.
		menuController.bindActivity(this);
		RecordManager.getInstance().setRecordManagerListener(this);
	}

	// 录音菜单（播放、删除、重新K歌）的监听
	private ItemSelectListener recordMenuListener = new RecordActionListener(this);

	// 取消分享菜单的监听
	private ItemSelectListener cancelShareListener = new CancelShareMenuListener(this);
	// 分享菜单的监听
	private ItemSelectListener shareListener = new ShareRecordListener(this);

	// 打开播放界面；模式3需要原曲文件，其他模式需要歌词和录音文件，录音文件缺失时删除该录音
	final void startPlay(int playMode)
	{
		// Mode 3 needs only the downloaded song and its lyric. Every other mode needs five files
		// under the storage path: the song's .lrc file, the recording, and the recording's
		// _temptone, _temptotalscore and _tempwordscore files.
		if (playMode == 3)
		{
			if (!FileUtils.hasSongAndLyric(currentRecord.getSongId()))
			{
				AppHelper.showToast(this, "歌曲文件丢失");
				return;
			}
		} else
		{
			String songId = currentRecord.getSongId();
			String recordName = currentRecord.getRecordName();
			File lrcFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/lrc" + "/" + songId + ".lrc");
			// Only the recording path goes through AppHelper.resolveWavPath; its companion files
			// use the record name as it is.
			File recordFile = new File(AppHelper.resolveWavPath(FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/" + recordName));
			File toneFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/" + recordName + "_temptone");
			File totalScoreFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/" + recordName + "_temptotalscore");
			File wordScoreFile = new File(FileUtils.getStoragePath() + "heroOK_lenovo/record" + "/" + recordName + "_tempwordscore");
			// If any one of the five files is missing, the record is deleted from RecordManager,
			// its removal is posted to recordHandler and play is not started.
			if (!(lrcFile.exists() && recordFile.exists() && toneFile.exists() && totalScoreFile.exists() && wordScoreFile.exists()))
			{
				AppHelper.showToast(this, "录音文件丢失");
				RecordManager.getInstance().delete(currentRecord.getRecordName());
				recordHandler.post(new DeleteRecordRunnable(this));
				recordAdapter.notifyDataSetChanged();
				return;
			}
		}
		// PlayActivity receives the song details copied from the record, the record itself and the
		// mode under the key playMode.
		SongDownloadInfo song = new SongDownloadInfo();
		song.setSongId(currentRecord.getSongId());
		song.setSinger(currentRecord.getSinger());
		song.setSongName(currentRecord.getSongName());
		song.setSongIndex(currentRecord.getSongIndex());
		Bundle bundle = new Bundle();
		bundle.putSerializable("song", song);
		bundle.putSerializable("recordData", currentRecord);
		bundle.putInt("playMode", playMode);
		Intent intent = new Intent();
		intent.setClass(this, PlayActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		// Only type-1 ads are released when leaving for the play screen; the next onResume builds
		// them again because adLayout is then null.
		if (adLayout != null && adLayout.getAdType() == 1)
		{
			adLayout.disposeAds();
			adLayout = null;
		}
	}

	// 记录重新K歌的时间和点击次数
	static void updateKSongStats()
	{
		GeneralDataManager.getInstance().updateCurrKsongTime((int) System.currentTimeMillis());
		ButtonClickCountManager.getInstance().updateAnewKSongClick();
		SingTimeRecorder.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
	}

	/**
	 * Only the list reference is replaced with RecordManager's time-ordered list; no adapter is
	 * notified here.
	 */
	final void refreshRecordList()
	{
		recordList = RecordManager.getInstance().getRecordListByTime();
	}

	@Override
	public final void onItemClicked(int position)
	{
		// The share state selects the action. 0 enters the contest flow, 1 offers to cancel
		// sharing, 2 offers to share. Any other value does nothing beyond storing the current
		// record.
		currentRecord = (TrackInfo) recordList.get(position);
		if (currentRecord != null)
		{
			RecordManager.getInstance().setCurrentLogInRecord(currentRecord);
			switch (currentRecord.getShareState())
			{
				case 0:
					// While AppHelper.isContestOver is set, no record can be entered and only the ended
					// notice is shown.
					if (AppHelper.isContestOver)
					{
						showContestEndedDialog();
						return;
					}
					boolean qualified = false;
					// A score under 60 or a sing-over state of 0 shows the notice and stays on this
					// screen. Only records that pass both checks open PlayingAreaActivity.
					if (currentRecord.getScore() < 60 || currentRecord.getSingOverState() == 0)
					{
						ConfirmDialog dialog = new ConfirmDialog(MyRecordSongActivity.this, new NoOpRecordDialogListener(this));
						dialog.setButtonTexts(null, "确定");
						dialog.setButtonCount(1);
						dialog.setMessage("参赛歌曲需演唱完整且得分不低于60分");
						dialog.show();
					}
					else
						qualified = true;
					// Entering the contest releases type-1 ads in the same way startPlay does.
					if (qualified)
					{
						Intent intent = new Intent(MyRecordSongActivity.this, PlayingAreaActivity.class);
						startActivity(intent);
						if (adLayout != null)
							if (adLayout.getAdType() == 1)
							{
								adLayout.disposeAds();
								adLayout = null;
							}
					}
					break;
				case 1:
					ListDialog cancelShareListDialog = new ListDialog(MyRecordSongActivity.this, cancelShareListener);
					cancelShareListDialog.setItems(cancelShareMenuItems);
					cancelShareListDialog.setTitle(currentRecord.getSongName());
					cancelShareListDialog.show();
					break;
				case 2:
					ListDialog shareListDialog = new ListDialog(MyRecordSongActivity.this, shareListener);
					shareListDialog.setItems(shareMenuItems);
					shareListDialog.setTitle(currentRecord.getSongName());
					shareListDialog.show();
					break;
			}
		}
	}

	// 活动已结束的提示对话框
	final void showContestEndedDialog()
	{
		ConfirmDialog dialog = new ConfirmDialog(this, new GoToMorePkSongListener(this));
		dialog.setButtonTexts(null, "确定");
		dialog.setButtonCount(1);
		dialog.setMessage("K歌大赛活动已结束,请下载K歌达人完整版,享受更好的K歌体验");
		dialog.show();
	}

	@Override
	public void updateUI()
	{
		// Nothing is redrawn here; message 0 passes the refresh to updateHandler.
		updateHandler.sendEmptyMessage(0);
	}

	private ConfirmDialog confirmDialog = null;
	private Handler updateHandler = new RecordListRefreshHandler(this);
	@Override
	public final void onTabSelected(byte tab)
	{
		Intent intent = null;
		// Tab 2 is this screen, so it returns. Any other handled tab starts its screen and
		// finishes this one, so the tab screens replace each other instead of stacking.
		switch (tab)
		{
			case 1:
				intent = new Intent(MyRecordSongActivity.this, PkSongActivity.class);
				break;
			case 2:
				return;
			case 3:
				intent = new Intent(MyRecordSongActivity.this, MorePkSongActivity.class);
				break;
			case 4:
				intent = new Intent(MyRecordSongActivity.this, PKExplainActivity.class);
				break;
		}
		startActivity(intent);
		finish();
	}
	private void initAdLayout()
	{
		// Ads are built only while AppHelper.isDownloadEnabled is set. Any existing layout is cleared
		// before it is replaced.
		if (AppHelper.isDownloadEnabled)
		{
			if (adLayout != null)
			{
				adLayout.clearAds();
				adLayout = null;
			}
			adLayout = new AdLayoutManager((FrameLayout) findViewById(R.id.madAdLayout), (FrameLayout) findViewById(R.id.mobAdLayout),
					(FrameLayout) findViewById(R.id.removeAdBtnLayout), this, this, this);
		}
	}
	@Override
	public final void onAdRefresh()
	{
		// Rebuilds ads through initAdLayout, which clears the old layout before replacing it.
		initAdLayout();
	}
}
