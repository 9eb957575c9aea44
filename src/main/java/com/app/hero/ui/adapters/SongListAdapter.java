/*
 * Lists songs available for download in a ListView and shows their download progress. getView
 * fills a row from a SongDownloadInfo, loads its icon from the disk cache or queues a network
 * fetch, and tags the singer, bar and state views with the song id. The download callbacks
 * onWaiting, onProgress and onDownloaded each post a message to ProgressHandler, which finds the
 * row by those tags and updates it on the thread that built the adapter. release stops the icon
 * loader's pool.
 */
package com.app.hero.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.file.AppHelper;
import com.app.file.FileUtils;
import com.app.hero.model.SongDownloadInfo;
import com.app.hero.model.manager.DownloadManager;
import com.app.hero.ui.lenovo.R;

import java.util.ArrayList;

public final class SongListAdapter extends BaseAdapter
{

	/**
	 * The last event's song id and percent. onDownloaded sends the stored percent, and
	 * ProgressHandler overwrites both from each message it handles.
	 */
	String currentId = null;
	int progress = 0;
	private ImageLoader loader = null;
	private Context context = null;
	private ArrayList songs = null;
	ListView listView = null;
	/**
	 * Created with the adapter, so it is bound to the Looper of the thread that constructs the
	 * adapter.
	 */
	private Handler progressHandler = new ProgressHandler(this);
	public SongListAdapter(Context context,ArrayList songs, ListView listView)
	{
		this.context = context;
		this.listView = listView;		
		this.songs = songs;
		this.loader = new ImageLoader();
	}
	final public void release(){
		if(loader != null){
			loader.shutdown();
		}
	}
	final public void onWaiting(SongDownloadInfo song){
		this.currentId = song.getSongId();
		// The waiting row shows the percent DownloadManager reports for this id.
		this.progress = DownloadManager.getInstence().getGuageById(currentId);
		progressHandler.obtainMessage(2, this.progress, 0, this.currentId).sendToTarget();
	}
	final public void onProgress(SongDownloadInfo song, int progress){
		this.currentId = song.getSongId();
		this.progress = progress;
		progressHandler.obtainMessage(0, progress, 0, song.getSongId()).sendToTarget();
	}
	final public void setSongs(ArrayList songs) {
		this.songs = songs;
	}
	
	final public void onDownloaded(SongDownloadInfo song){
		this.currentId = song.getSongId();
		progressHandler.obtainMessage(1, this.progress, 0, this.currentId).sendToTarget();
	}

	final public int getCount(){
		if(this.songs == null){
			return 0;
		}else{
			return songs.size();
		}
	}

	final public Object getItem(int position){
		return songs.get(position);
	}

	final public long getItemId(int position){
		return position;
	}

	final public View getView(int position, View convertView, ViewGroup parent){		
		SongViewHolder holder = null;
		
		if(convertView != null){
			holder = (SongViewHolder)convertView.getTag();
		}
		
		// Inflates a fresh row when there is nothing to recycle, or when the recycled row's holder
		// has no title view.
		if(convertView == null || (holder != null && holder.title == null)){

			holder = new SongViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.song_list_item_noindex, null);
			
			holder.songIcon = (ImageView)convertView.findViewById(R.id.songIcon);
			holder.title 	= (TextView)convertView.findViewById(R.id.title);
			holder.singer 	= (TextView)convertView.findViewById(R.id.singer);
			holder.state    = (TextView)convertView.findViewById(R.id.state);
			// The state text is made visible once, at inflation; the switch below only changes its
			// text.
			holder.state.setVisibility(View.VISIBLE);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			
			convertView.setTag(holder);
		}
		SongDownloadInfo song = (SongDownloadInfo)songs.get(position);
		// Tries the disk cache first, keyed by the icon cache key. Only a miss starts a network
		// fetch.
		Drawable drawable = AppHelper.loadDrawableFromFile(FileUtils.getStoragePath() + "heroOK_lenovo/icon" + "/" + song.getIconCacheKey());
		String imageUrl = AppHelper.ICON_URL_BASE + song.getIconUrl();
		// RecordImageCallback finds the icon by this URL tag. Re-tagging a recycled row means a
		// late result for its old icon finds nothing.
		holder.songIcon.setTag(imageUrl);
		if(drawable == null)
		{
			// The default icon stays until the callback shows the fetched image and caches it
			// under the icon cache key read above.
			loader.load(imageUrl, new RecordImageCallback(this, song));
			holder.songIcon.setImageResource(R.drawable.icon_def);
		}else{
    		holder.songIcon.setImageDrawable(drawable);
		}
		holder.title.setText(song.getSongName());
		holder.singer.setText(song.getSinger());
		// Set tags.
		holder.singer.setTag(song.getSongId()+"_singer");
		holder.progressBar.setTag(song.getSongId()+"_guage");
		holder.state.setTag(song.getSongId()+"_state");
		int state = song.getDownloadState();
		// The percent is read for every row but used only by the downloading and waiting states.
		int guage = DownloadManager.getInstence().getGuageById(song.getSongId());
		// 0 is not downloaded, 1 downloading, 2 waiting and 3 done. Other states keep the recycled
		// row's old text.
		switch (state) {
		case 0:
			holder.state.setText("未下载");
			holder.singer.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.progressBar.setProgress(guage);
			holder.state.setText("下载中"+guage+"%");
			holder.singer.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.progressBar.setProgress(guage);
			holder.state.setText("等待中"+guage+"%");
			holder.singer.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.state.setText(R.string.download_state_3);
			holder.singer.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		return convertView;
	}

}
