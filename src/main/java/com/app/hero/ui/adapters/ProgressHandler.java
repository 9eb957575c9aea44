/*
 * Applies SongListAdapter's download events to its list rows on this handler's thread. Each
 * message carries the song id in obj and the percent in arg1. what picks the update: 0
 * downloading, 1 done, 2 waiting. Rows are found by tags getView set, the id plus _guage, _state
 * or _singer. When a song's row is scrolled away or reused, nothing is found and the update is
 * skipped.
 */
package com.app.hero.ui.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ProgressHandler extends Handler{
	private SongListAdapter adapter;
	ProgressHandler(SongListAdapter adapter){
		super();
		this.adapter = adapter;
	}
	@Override  
	 public final void handleMessage(Message msg) {  
			// The song and progress travel in the message, so a later event cannot overwrite them
			// before this runs.
			adapter.currentId = (String) msg.obj;
			adapter.progress = msg.arg1;
			// Any other code only stores the fields and changes no view.
			switch (msg.what) {
			
			case 0:
				ProgressBar progressBar = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView stateView = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(progressBar != null && stateView != null){
					progressBar.setProgress(adapter.progress);
					stateView.setText("下载中"+adapter.progress+"%");
				}
				break;
			case 1:
				TextView singer = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_singer");
				ProgressBar doneProgressBar = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView doneStateView = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(doneProgressBar != null && doneStateView != null){
					// Downloading and waiting rows hide the singer, so a finished song shows it
					// again.
					singer.setVisibility(View.VISIBLE);
					doneProgressBar.setProgress(adapter.progress);
					// Invisible, not gone, so the bar keeps its space in the row layout.
					doneProgressBar.setVisibility(View.INVISIBLE);
					doneStateView.setText("已下载");
				}
				break;
			case 2:
				ProgressBar waitProgressBar = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView waitStateView = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(waitProgressBar != null && waitStateView != null){
					waitProgressBar.setProgress(adapter.progress);
					waitStateView.setText("等待中"+adapter.progress+"%");
				}
				break;
			}  
		}
}
