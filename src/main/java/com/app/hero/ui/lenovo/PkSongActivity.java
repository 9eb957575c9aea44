/*
 * Lists contest songs filtered by singer type and lets a row open SongProduceActivity. onCreate
 * registers this screen with SongListManager and starts a SongListLoadThread. The male and female
 * buttons change singerType and start another load. onDone and onResume reach the list through
 * songHandler, while the DownloadManager callbacks pass download progress, completion and errors
 * to the SongListAdapter. onDestroy releases the adapter, clears the lists and removes the
 * song-list registration.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.hero.context.BaseListActivity;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.ad.AdHost;
import com.app.hero.model.ad.AdLayoutManager;
import com.app.hero.model.ad.AdRefreshListener;
import com.app.hero.model.manager.DownLoadListener;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;
import com.app.hero.ui.adapters.SongListAdapter;
import com.app.hero.ui.callback.SongListStateListener;

import java.util.ArrayList;

public class PkSongActivity extends BaseListActivity implements android.view.View.OnClickListener, TabSelectListener,AdHost,AdRefreshListener,
DownLoadListener, SongListStateListener
{
	/**
	 * Singer type 1 is male; the female button sets 2 directly.
	 */
	private final int maleType = 1;
	/**
	 * The message that onDone sends to songHandler; onResume sends 1 instead.
	 */
	private final int updateMessage = 11;
	/**
	 * Passed to getSongListByType and sent to SongProduceActivity as type.
	 */
	private int singerType = 1;

	ArrayList songList = null;
	private TabBar navigationBar = null;
	private TextView titleView = null;
	private MainMenuController menuController = null;
	private ImageView maleSingerButton = null;
	private ImageView femaleSingerButton = null;
	ProgressBar progressBar = null;
	LinearLayout noSongView = null;
	private AdLayoutManager adLayout = null;
	SongListAdapter songAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest_new_song_list);
		titleView = (TextView) findViewById(R.id.title);
		noSongView = (LinearLayout) findViewById(R.id.no_song);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		maleSingerButton = (ImageView) findViewById(R.id.manSinger);
		femaleSingerButton = (ImageView) findViewById(R.id.womanSinger);
		maleSingerButton.setOnClickListener(this);
		femaleSingerButton.setOnClickListener(this);
		menuController = MainMenuController.getInstance();
		menuController.bindActivity(this);
		// Registered before the first load so that state changes reach this screen; onDestroy
		// removes it.
		SongListManager.getInstance().setUpdateSongListStateListener(this);
		loadSongList();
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
		super.onDestroy();
		if (adLayout != null)
		{
			adLayout.disposeAds();
			adLayout = null;
		}
		navigationBar = null;
		if (songAdapter != null)
		{
			songAdapter.release();
			songAdapter = null;
		}
		menuController = null;
		songList = null;
		SongListManager.getInstance().setUpdateSongListStateListener(null);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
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
		// Only the row position and singerType are passed, not the song object.
		Bundle mBundle = new Bundle();
		mBundle.putInt("position", position);
		mBundle.putInt("type", singerType);
		Intent mIntent = new Intent();
		mIntent.setClass(PkSongActivity.this, SongProduceActivity.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		// Type-1 ads are released when leaving; onResume builds them again because adLayout is
		// then null.
		if (adLayout != null)
			if (adLayout.getAdType() == 1)
			{
				adLayout.disposeAds();
				adLayout = null;
			}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adLayout == null)
			initAdLayout();
		if (DownloadManager.getInstence().isDownloading)
			DownloadManager.getInstence().setDownloadListener(PkSongActivity.this);// 在以后窗口回退时恢复下载状态
		navigationBar = new TabBar();
		navigationBar.setOnTabSelectListener(PkSongActivity.this);
		titleView.setText("参赛歌曲");
		navigationBar.bind((LinearLayout) findViewById(R.id.navigationBar), 1);
		// A pending update prompt is shown once, and the flag is cleared so later resumes skip it.
		if (AppHelper.updateDialogPending)
		{
			menuController.showUpdateDialog();
			AppHelper.updateDialogPending = false;
		}
		menuController.bindActivity(this);
		// When no songs are held, the list is fetched again from SongListManager on this thread,
		// and message 1 asks songHandler to show it.
		if (songList == null || songList.size() <= 0)
		{
			System.out.println("__________________________________getSong again");
			refreshSongList();
			songHandler.sendEmptyMessage(1);
		}
	}

	// 发起歌曲列表加载线程
	private void loadSongList()
	{
		// The progress bar is shown for every load, including singer switches.
		progressBar.setVisibility(View.VISIBLE);
		new SongListLoadThread(this).start();
	}

	// 按当前歌手类型取得歌曲列表
	final void refreshSongList()
	{
		songList = SongListManager.getInstance().getSongListByType(singerType);
	}

	// 歌曲列表下载完成，刷新客户端歌曲列表
	Handler songHandler = new SongListHandler(this);
	@Override
	public final void onDone()
	{
		songHandler.sendEmptyMessage(updateMessage);
	}

	@Override
	public void onChangeUpdate()
	{
		// Skipped before the adapter exists or after onDestroy has released it.
		if (songAdapter != null)
			songAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		// Either button reloads the list, even when that singer type is already selected.
		if (v == maleSingerButton)
		{
			singerType = maleType;
			maleSingerButton.setBackgroundResource(R.drawable.man_singer_f);
			femaleSingerButton.setBackgroundResource(R.drawable.woman_singer_d);
		} else if (v == femaleSingerButton)
		{
			singerType = 2;
			maleSingerButton.setBackgroundResource(R.drawable.man_singer_d);
			femaleSingerButton.setBackgroundResource(R.drawable.woman_singer_f);
		}
		loadSongList();
	}

	@Override
	public final void onTabSelected(byte tab)
	{
		Intent intent = null;
		switch (tab)
		{
			case 1:
				return;
			case 2:
				intent = new Intent(PkSongActivity.this, MyRecordSongActivity.class);
				break;
			case 3:
				intent = new Intent(PkSongActivity.this, MorePkSongActivity.class);
				break;
			case 4:
				intent = new Intent(PkSongActivity.this, PKExplainActivity.class);
				break;
			// Unlike the other tab screens, this switch returns on an unknown tab number.
			default:
				return;
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onException(SongDownloadInfo info)
	{
		// A download error is passed to the adapter's onWaiting for that song.
		if (songAdapter != null)
			songAdapter.onWaiting(info);
	}

	@Override
	public void onOver(SongDownloadInfo info)
	{
		if (songAdapter != null)
		{
			// Completion also refreshes the whole list, which progress updates do not.
			songAdapter.onDownloaded(info);
			songAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProgress(SongDownloadInfo info, int progress)
	{
		if (songAdapter != null)
			songAdapter.onProgress(info, progress);
	}

	private void initAdLayout()
	{
		// Ads are built only while isDownloadEnabled is set; an existing layout is cleared before
		// it is replaced.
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
		initAdLayout();
	}
}
