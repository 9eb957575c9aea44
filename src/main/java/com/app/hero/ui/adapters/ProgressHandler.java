package com.app.hero.ui.adapters;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Draws download state onto the row whose views carry currentId-suffixed tags. Message 0 is
 * progress, 1 is finished and 2 is waiting.
 */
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
			switch (msg.what) {
			
			case 0:
				ProgressBar progressBarUpdate = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView tv = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(progressBarUpdate != null && tv != null){
					progressBarUpdate.setProgress(adapter.progress);
					tv.setText("下载中"+adapter.progress+"%");
				}
				break;
			case 1:
				TextView singer = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_singer");
				ProgressBar progressBarUpdate2 = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView tv2 = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(progressBarUpdate2 != null && tv2 != null){
					singer.setVisibility(View.VISIBLE);
					progressBarUpdate2.setProgress(adapter.progress);
					// 4 is View.INVISIBLE, so the bar keeps its space in the row layout.
					progressBarUpdate2.setVisibility(4);
					tv2.setText("已下载");
				}
				break;
			case 2:
				ProgressBar progressBarUpdateW = (ProgressBar)adapter.listView.findViewWithTag(adapter.currentId+"_guage");
				TextView tvW = (TextView)adapter.listView.findViewWithTag(adapter.currentId+"_state");
				if(progressBarUpdateW != null && tvW != null){
					progressBarUpdateW.setProgress(adapter.progress);
					tvW.setText("等待中"+adapter.progress+"%");
				}
				break;
			}  
		}
}
