/*
 * Shows a cover flow of songs from the list picked by the type extra, starting at the position
 * extra, along with the selected song's details and a download button. The button's label and
 * action follow the song's download state. Selecting a cover updates currentSong and calls
 * refreshViews, which queues msgRefresh for SongProduceHandler. A click starts a download, opens a
 * list dialog to cancel or retry, or plays a downloaded song, sometimes after a headphone tip.
 * DownLoadListener callbacks reach the handler only for the current song. Ads are built on resume
 * or on refresh and disposed on destroy.
 */
package com.app.hero.ui.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.context.BaseActivity;
import com.app.hero.log.ButtonClickCountManager;
import com.app.hero.log.GeneralDataManager;
import com.app.hero.log.LogActionManager;
import com.app.hero.model.MediaItem;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.ad.AdHost;
import com.app.hero.model.ad.AdLayoutManager;
import com.app.hero.model.ad.AdRefreshListener;
import com.app.hero.model.manager.DownLoadListener;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.model.manager.SongListManager;
import com.app.hero.prefs.PreferenceHelper;
import com.app.hero.stats.DownloadCountLog;
import com.app.hero.stats.KSongStatsManager;
import com.app.hero.tabbar.TabBar;
import com.app.hero.tabbar.TabSelectListener;
import com.app.hero.ui.adapters.CoverFlowAdapter;
import com.app.hero.ui.coverflow.CoverFlow;
import com.app.hero.ui.dialog.ConfirmDialog;
import com.app.hero.ui.dialog.ListDialog;

import java.util.ArrayList;

/**
 * 歌曲详细信息Activity
 */
public class SongProduceActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,TabSelectListener,AdHost,AdRefreshListener,DownLoadListener {
	/**
	 * Tab numbers passed to TabBar. typeRecord marks this screen's own tab, so onTabSelected
	 * starts nothing for it.
	 */
	private final int typeRecord=1;
	private final int typeMyRecord=2;
	private final int typePk=3;
	private final int typeExplain=4;
	/**
	 * Message code for SongProduceHandler. refreshViews removes any pending copy before sending,
	 * so at most one is queued from there.
	 */
	private final int msgRefresh=6;
	private final int maxCount=10;
	
	private int listType=0;
	private int position=0;
	private long lastClickTime=0;
	/**
	 * Items for the list dialog shown in download state 2; retryLabels serve state 1.
	 */
	private String[] downloadLabels={"开始下载","取消下载","返回"};
    private String[] retryLabels={"取消下载","重新下载","返回"};
	
	/**
	 * Set by onProgress before message 1 is sent. For example, a progress of 42 becomes "42%".
	 */
	String progressText="";
	SongDownloadInfo currentSong=null;
	/**
	 * Untyped list shared with CoverFlowAdapter. Its elements are cast to SongDownloadInfo, and
	 * both the position extra and cover flow indices index into it.
	 */
	ArrayList songList=null;

	private TextView titleView=null;   
	Button downloadButton=null; 
	private MainMenuController menuHelper=null;
	private CoverFlow coverFlow=null;
	CoverFlowAdapter coverAdapter=null;
	private TabBar navigationHelper=null;
	private AdLayoutManager adController=null;
    Handler handler=new SongProduceHandler(this);
	private TextView songTitleView = null;
	private TextView singerView = null ;
    private TextView albumView = null;
    
    private boolean isFirstLoad=true;
	/** 加载歌曲列表 */
	final void loadSongList(){
		// Replaces songList with whatever SongListManager holds for listType, so listType must be
		// set before this is called, as onCreate does.
		songList=SongListManager.getInstance().getSongListByType(listType);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras=getIntent().getExtras();
		// Getting the extras throws if the bundle is null. A missing key reads as 0, which selects
		// type 0 or the first song.
		position=extras.getInt("position");
		listType=extras.getInt("type");
		setContentView(R.layout.song_produce_ui);
		
   		// This must run before currentSong is read and before the adapter is built, since both use
   		// songList.
   		loadSongList();
	    currentSong=(SongDownloadInfo)songList.get(position);
	    
		titleView=(TextView)findViewById(R.id.title);
	    coverFlow=(CoverFlow)findViewById(R.id.coverflow);
		coverAdapter=new CoverFlowAdapter(this,coverFlow,songList);
  	    coverFlow.setAdapter(coverAdapter);
  	    coverFlow.setOnItemSelectedListener(this);
  	    coverFlow.setSelection(position);
        songTitleView = (TextView)findViewById(R.id.song_title);
        singerView = (TextView)findViewById(R.id.singer);
        albumView = (TextView)findViewById(R.id.song_album);
	    downloadButton=(Button)findViewById(R.id.download);
	    downloadButton.setOnClickListener(this);
	    menuHelper=MainMenuController.getInstance();
		menuHelper.bindActivity(this);
	}
	final void refreshViews(){	

		songTitleView.setText(currentSong.getSongName());
        singerView.setText("歌手:"+currentSong.getSinger());
        albumView.setText("专辑:《"+currentSong.getAlbum()+"》");
		// Removing first collapses repeated calls into a single pending refresh.
		handler.removeMessages(msgRefresh);
		handler.sendEmptyMessage(msgRefresh);
		}

	/** 按下载状态刷新下载按钮 */
	static void updateDownloadButton(SongProduceActivity activity){
		activity.downloadButton.setBackgroundResource(R.drawable.produce_btn_selector);
		switch(activity.currentSong.getDownloadState()){
			case 0:
				activity.downloadButton.setText("下载");
			break;
			case 1:
				activity.downloadButton.setText(DownloadManager.getInstence().getGuageById(activity.currentSong.getSongId())+"%");
				if(DownloadManager.getInstence().isDownloading){
					DownloadManager.getInstence().setDownloadListener(activity);
				}
			break;
			case 2:
				activity.downloadButton.setText(DownloadManager.getInstence().getGuageById(activity.currentSong.getSongId())+"%");
			break;
			case 3:
				activity.downloadButton.setText("K歌");
			break;
		}
	}
	
	final void playSong(){
		// If the song or lyric file is gone, a toast is shown and DeleteSongTask is posted.
		// Otherwise PlayActivity starts with the song and playMode 3, and ads are disposed only
		// when the ad type is 1.
		if(!FileUtils.hasSongAndLyric(currentSong.getSongId())){
			AppHelper.showToast(SongProduceActivity.this, "歌曲文件丢失");
			handler.post(new DeleteSongTask(SongProduceActivity.this));
		}
		else{
    		Bundle bundle=new Bundle();
    		bundle.putSerializable("song", currentSong);
    		bundle.putInt("playMode", 3);
    		Intent intent=new Intent();
    		intent.setClass(this, PlayActivity.class);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		if(adController!=null){
    			if(adController.getAdType()==1){
                	adController.disposeAds();
                	adController=null;
    			}
        	}
		}
	}
    
 	/**
 	 * Records a karaoke start: the current time in milliseconds cast to int, a click count, and a
 	 * start time in whole seconds.
 	 */
 	static void recordKsongStats(){ 			
  		GeneralDataManager.getInstance().updateCurrKsongTime((int)(System.currentTimeMillis()));
 		//K歌浏览次数的计数器
 		ButtonClickCountManager.getInstance().updateKsongClick(); 		

 		KSongStatsManager.getInstance().setStartTime((int) (System.currentTimeMillis() / 1000));
 	}
 	
 	private void initAds() {
  		// Ads are built only while AppHelper.isDownloadEnabled is true. Any previous controller is
  		// removed first so only one exists.
  		if(AppHelper.isDownloadEnabled) {
 			if(adController != null) {
 				adController.removeAd();
 				adController = null;
 			}
 			
 			adController = new AdLayoutManager((FrameLayout)findViewById(R.id.madAdLayout),
 					(FrameLayout)findViewById(R.id.mobAdLayout),
 					(FrameLayout)findViewById(R.id.removeAdBtnLayout), 
					this,  this, this);
 		}
 	}

	/** 将当前歌曲写入未下载列表 */
	static void insertUndownloadedItem(SongProduceActivity activity){
		// Fresh entry: downloaded size and progress 0, state 2.
		MediaItem item=new MediaItem();
		item.setSongId(activity.currentSong.getSongId());
		item.setSongName(activity.currentSong.getSongName());
		item.setSinger(activity.currentSong.getSinger());
		item.setAlbum(activity.currentSong.getAlbum());
		item.setSongIndex(activity.currentSong.getSongIndex());
		item.setSongSize(activity.currentSong.getMp3Size());
		item.setLrcSize(activity.currentSong.getLrcSize());
		item.setOrgSongSize(0);
		item.setKrSize(activity.currentSong.getKrSize());
		item.setGuage(0);
		item.setState(2);
		item.setMp3Url(activity.currentSong.getMp3Url());
		item.setOrgSongUrl(activity.currentSong.getLyricUrl());
		item.setIconUrl(activity.currentSong.getIconUrl());
		item.setCoverflowUrl(activity.currentSong.getCoverflowUrl());
		item.setLyricUrl(activity.currentSong.getLyricUrl());
		item.setKrUrl(activity.currentSong.getKrUrl());
		DownloadManager.getInstence().insertItemToUndownDB(item);
	}

	/** 记录歌曲下载次数日志 */
	static void logDownloadCount(SongProduceActivity activity){
		DownloadCountLog info=new DownloadCountLog();
		info.setUseSeconds(0);
		info.setSongId(activity.currentSong.getSongId());
		info.setSongName(activity.currentSong.getSongName());
		info.setSinger(activity.currentSong.getSinger());
		info.setCount(0);
		// Only the log's content string is passed on; its seconds and count are both 0.
		LogActionManager.getInstance().createDownloadSongCountLogAction(info.getContent());
	}

 	@Override
 	public final void onAdRefresh() {
 		initAds();
 	}
	@Override
	public final void onTabSelected(byte tabSequence) {
		Intent intent=null;
		switch(tabSequence){
			case typeMyRecord:
				intent=new Intent(this, MyRecordSongActivity.class);
			break;
			case typePk:
				intent=new Intent(this, MorePkSongActivity.class);
			break;
			case typeExplain:
				intent=new Intent(this, PKExplainActivity.class);
			break;
		}
		// Choosing another tab starts that screen and finishes this one.
		if(intent!=null){
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onChangeUpdate(){
		handler.sendEmptyMessage(msgRefresh);
	}
	@Override
	public void onClick(View v){
		if((System.currentTimeMillis()-lastClickTime)>=500L) {
			lastClickTime=System.currentTimeMillis();
			if(v==downloadButton){
				switch(currentSong.getDownloadState()){
					case 0://no downloaded
						// State 0 queues AddDownloadTask only when there is enough storage.
						// Otherwise the click has no visible effect.
						if(FileUtils.hasEnoughStorage()){
				    			ButtonClickCountManager.getInstance().updateDownLoadClick();
				    			
						    	handler.post(new AddDownloadTask(this));					    	
				    	}
					break;
					case 1://downloading
						// Each click builds a new list dialog; its listener acts on the chosen
						// item.
						SongProduceDownloadListener downloadingListener
		                      = new SongProduceDownloadListener(SongProduceActivity.this);
		                ListDialog mListDialog = new ListDialog(SongProduceActivity.this,
				        downloadingListener);
		                mListDialog.setItems(retryLabels);
		                mListDialog.setTitle(currentSong.getSongName());
		                mListDialog.show();
					break;
					case 2:
                        SongProduceClickListener downloadListener=new SongProduceClickListener(SongProduceActivity.this);
						ListDialog mDialog = new ListDialog(SongProduceActivity.this, downloadListener);
						mDialog.setItems(downloadLabels);
						mDialog.setTitle(currentSong.getSongName());
						mDialog.show();
					break;
					case 3:
						if(FileUtils.hasEnoughStorage()){
							// The headphone tip is shown while the ear_key preference has no
							// stored value. Once a value exists, the song plays at once and the
							// stats are recorded.
							String earStore=PreferenceHelper.getString(this,"ear_key");
							if(earStore==null){
								ConfirmDialog dialog=new ConfirmDialog(this,new SongProduceDialogListener(this));
				                dialog.setTitle("小提示");
				                dialog.setMessage("戴上耳机演唱,更容易创造高分<small><fontcolor='#b4b4b4'>(演唱过程中频繁插拔耳机会影响录音,建议不要这样操作)</font></small>");
				                dialog.setButtonTexts(null, "不再提示");
				                dialog.setCancelable(true);
				                dialog.show();
							}
							else{
								playSong();
	   				    		recordKsongStats();
							}
		   				}
	   				break;
	    		}
		    }
		}
	}
 	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menuHelper.inflateMenu(menu);
		return true;
	}
 
    /**
     * Activity销毁
     *
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ads and the cover adapter are released and set to null, so any later use finds null.
		if(adController!=null){
			adController.disposeAds();
			adController=null;
		}
		if(coverAdapter!=null){
			coverAdapter.release();
			coverAdapter=null;
		}
		coverFlow=null;
	}

	@Override
	public void onException(SongDownloadInfo song){
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int selectedPosition, long id){
		// The selected index maps directly into songList, which works because the cover flow
		// adapter was built from this same list.
		currentSong=(SongDownloadInfo)songList.get(selectedPosition);
		if(currentSong!=null){
		    refreshViews();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes this screen here and does not reach the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onNothingSelected(AdapterView parent){
	}

	@Override
	public void onOver(SongDownloadInfo song){
		// Only the current song's completion sends message 2; callbacks for other songs are
		// ignored.
		if(song.getSongId().equals(currentSong.getSongId())){
			handler.sendEmptyMessage(2);
		}
	}
	@Override
	protected void onResume()  {
		super.onResume();
		// Ads are built only when none exist. The TabBar is rebuilt and the menu rebound on every
		// resume.
		if(adController==null){
			initAds();
		}
		navigationHelper=new TabBar();
 		navigationHelper.setOnTabSelectListener(this);
		titleView.setText("歌曲详情");
 		navigationHelper.bind((LinearLayout)findViewById(R.id.navigationBar),typeRecord);
 		menuHelper.bindActivity(this);
		refreshViews();
	}

	@Override
	public void onProgress(SongDownloadInfo song, int progress) {
		// Filtered by song id, the same way as onOver.
		if(song.getSongId().equals(currentSong.getSongId())){
			progressText=progress+"%";
			handler.sendEmptyMessage(1);
		}
	}
}
