/*
 * Holds one list row's text and icon views; TextListAdapter stores it as the row's tag for reuse.
 */
package com.app.hero.ui.dialog;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项Holder,标准的Android列表item复用模式
 *
 */
final class ViewHolder {

	TextView textView;
	ImageView iconView;
	private TextListAdapter adapter;

	ViewHolder(TextListAdapter adapter) {
		this.adapter = adapter;
	}

}
