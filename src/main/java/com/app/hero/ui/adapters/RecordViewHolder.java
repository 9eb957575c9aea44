/*
 * Caches one record row's child views so getView can refill a recycled row without findViewById.
 * RecordListAdapter fills each field once, when the row is inflated.
 */
package com.app.hero.ui.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class RecordViewHolder {
	TextView score;
	TextView title;
	TextView author;
	TextView time;
	ImageView shareWeiboIcon;
	LinearLayout shareContainer;
	TextView shareTip;
	LinearLayout shareLayout;
	TextView length;
	ProgressBar shareProgress;
	ImageView waitIcon;
	private RecordListAdapter adapter;
	RecordViewHolder(RecordListAdapter adapter){
		this.adapter = adapter;
	}
}
