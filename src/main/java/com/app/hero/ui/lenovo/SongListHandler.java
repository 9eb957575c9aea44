/*
 * Applies song list updates to PkSongActivity on the handler's thread. Message 1 binds or
 * refreshes the adapter from the activity's song list and hides the progress bar; message 11 only
 * redraws an existing adapter.
 */
package com.app.hero.ui.lenovo;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.app.hero.ui.adapters.SongListAdapter;

final class SongListHandler extends Handler{
	private PkSongActivity activity; 
	SongListHandler(PkSongActivity activity){
		this.activity=activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// The adapter is created on the first load only. Later loads swap in the new list
				// and scroll back to the top.
				if(activity.songAdapter==null){
					activity.songAdapter=new SongListAdapter(activity,activity.songList,activity.getListView());
					activity.setListAdapter(activity.songAdapter);
				}
				else{
					activity.songAdapter.setSongs(activity.songList);
					activity.songAdapter.notifyDataSetChanged();
					activity.getListView().setSelection(0);
				}
				activity.progressBar.setVisibility(View.INVISIBLE);
				// A null or empty list reveals the no-song view; this handler never hides it
				// again.
				if(activity.songList==null||activity.songList.size()==0){
					activity.noSongView.setVisibility(View.VISIBLE);
				}
			break;
			case 11:
				if(activity.songAdapter!=null){
	                  activity.songAdapter.notifyDataSetChanged();
	        	}
			break;
        }
	}
}
