/*
 * Fills a ListView with recorded tracks held as TrackInfo items. getView reuses rows through a
 * RecordViewHolder kept in the row's tag. It shows the score, a shortened song name, a time or
 * date, the author, the length and one of four share states, and tags the share area with its
 * position. The adapter is itself the click listener for that area and passes the tagged position
 * to the RecordClickListener. getCount treats a null list as empty. setRecords swaps the list
 * without notifying the view.
 */
package com.app.hero.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.file.TextMeasure;
import com.app.file.TimeUtils;
import com.app.hero.context.MyApplication;
import com.app.hero.model.TrackInfo;
import com.app.hero.ui.lenovo.R;

import java.util.ArrayList;
import java.util.Date;

public final class RecordListAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context context = null;
	private ArrayList records = null;
	private ListView listView = null;
	/**
	 * Shared by all getView calls. Each call assigns it before use, so no value carries over
	 * between rows.
	 */
	private RecordViewHolder holder;
	private RecordClickListener listener;
	public RecordListAdapter(Context context,ArrayList records, ListView listView, RecordClickListener listener){
		this.context = context;
		this.listView = listView;
		this.records = records;
		this.listener = listener;
	}
	final public void setRecords(ArrayList records) {
		this.records = records;
	}
	
	final public int getCount() {
		if(this.records == null){
			return 0;
		}else{
			return this.records.size();
		}
	}

	final public Object getItem(int position) {
		return this.records.get(position);
	}

	final public long getItemId(int position) {
		return position;
	}

	final public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			holder = new RecordViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.record_song_list_item, null);
			holder.score = (TextView)convertView.findViewById(R.id.recordScore);
			holder.shareWeiboIcon = (ImageView)convertView.findViewById(R.id.shareWeibo);
			holder.title 	= (TextView)convertView.findViewById(R.id.title);
			holder.time 	= (TextView)convertView.findViewById(R.id.time);
			holder.author   = (TextView)convertView.findViewById(R.id.author);
			holder.length   = (TextView)convertView.findViewById(R.id.recordLength);
			holder.shareTip = (TextView)convertView.findViewById(R.id.shareTip);
			holder.shareLayout = (LinearLayout)convertView.findViewById(R.id.shareWeiboLinearLayout);
			holder.shareContainer = (LinearLayout)convertView.findViewById(R.id.onShare);
			holder.shareProgress = (ProgressBar)convertView.findViewById(R.id.shareProgress);
			holder.waitIcon = (ImageView)convertView.findViewById(R.id.waitIcon);
			
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (RecordViewHolder)convertView.getTag();
		}
		// Every item must be a TrackInfo, or this cast throws.
		TrackInfo record = (TrackInfo)getItem(position);
		holder.score.setText(record.getScore()+"分");
		holder.title.setText(TextMeasure.truncateText(record.getSongName(), MyApplication.getInstance().getResources().getDimension(R.dimen.song_name_size), (int)MyApplication.getInstance().getResources().getDimension(R.dimen.record_song_name_len), "..."));
		
		String recordName = record.getRecordName();
		if(recordName != null && !recordName.equals("")){
			// The last 14 characters are read as a yyyyMMddHHmmss stamp, and its first 8 characters
			// are the date. A name shorter than 14 characters throws here.
			String imageDay = recordName.substring(recordName.length()-14);
			imageDay = imageDay.substring(0, 8);
			// Today is formatted the same way and cut to 8 characters, so only the day is
			// compared. A record stamped earlier today shows its time, and one from any earlier
			// day shows its date.
			boolean isToday = TimeUtils.formatDate("yyyyMMddHHmmss", new Date()).substring(0, 8).equals(imageDay);
			if(isToday){
				holder.time.setText(record.getTime());
			}else{
				holder.time.setText(record.getDate());
			}
		}else{
			holder.time.setText(record.getTime());
		}
		
		// A null, empty or blank author shows the fallback text.
		if(record.getAuthor() == null || record.getAuthor().trim().length() <= 0){
			holder.author.setText("无署名");
		}else{
			holder.author.setText(record.getAuthor());
		}
		holder.length.setText("("+record.getRecordLength()+")");
		
		// Set datas.
		holder.shareLayout.setTag(position);
		holder.shareLayout.setOnClickListener(this);
		// A recycled row may carry another state's visibility, so each case sets the share views
		// its state relies on. A value outside 0 to 3 leaves the recycled row as it was.
		switch(record.getShareState()){
		case 0: // 未分享。
			holder.shareWeiboIcon.setVisibility(View.VISIBLE);
			holder.shareContainer.setVisibility(View.GONE);
			break;
		case 1: // 正在分享。
			holder.shareWeiboIcon.setVisibility(View.GONE);
			holder.waitIcon.setVisibility(View.GONE);
			holder.shareContainer.setVisibility(View.VISIBLE);
			holder.shareProgress.setVisibility(View.VISIBLE);
			holder.shareTip.setText("正在分享");
			break;
		case 2: // 等待分享。
			holder.shareWeiboIcon.setVisibility(View.GONE);
			holder.shareProgress.setVisibility(View.GONE);
			holder.shareContainer.setVisibility(View.VISIBLE);
			holder.waitIcon.setVisibility(View.VISIBLE);
			holder.shareTip.setText("等待分享");
			break;
		case 3: // 已参赛。
			holder.shareWeiboIcon.setVisibility(View.GONE);
			holder.shareContainer.setVisibility(View.VISIBLE);
			holder.shareProgress.setVisibility(View.GONE);
			holder.waitIcon.setVisibility(View.GONE);
			holder.shareTip.setText("已参赛");
			break;
		}
		return convertView;
	}
	
	@Override
	final public void onClick(View v) {
		// Only the share area registers this listener, and its tag is always an int position, so
		// toString and parseInt give the position back.
		listener.onItemClicked(Integer.parseInt(v.getTag().toString()));
	}
}
