/*
 * Caches one song row's views. A null title makes getView inflate a new row instead of reusing
 * this one.
 */
package com.app.hero.ui.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class SongViewHolder {
	TextView title;
	TextView singer;
	ImageView songIcon;
	TextView state;
	ProgressBar progressBar;
	private SongListAdapter adapter;
	SongViewHolder(SongListAdapter adapter){
		this.adapter = adapter;
	}
}
