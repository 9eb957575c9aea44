/*
 * Adapter with one row per string in items, optionally showing an icon from the parallel icons
 * array, in a centred or left-aligned row layout. getView recycles row views through a ViewHolder
 * kept in each view's tag.
 */
package com.app.hero.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.lenovo.R;

/**
 * 列表Adapter
 */
public final class TextListAdapter extends BaseAdapter {

	private Context context;
	private boolean centered = false;
	/**
	 * The constructor argument replaces this default, so a null array passed there makes getCount
	 * throw.
	 */
	private String[] items = { "返回" };
	private int[] icons = null;
	private ListView listView;

	/**
	 * 构造器
	 * @param context 上下文
	 * @param items 项集合
	 * @param icons 项的icon
	 * @param listView 所属列表
	 * @param centered 居中
	 */
	public TextListAdapter(Context context,
						   String[] items,
						   int[] icons,
						   ListView listView,
						   boolean centered) {
		this.context = context;
		this.items = items;
		this.icons = icons;
		this.listView = listView;
		this.centered = centered;
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(int i) {
		return items[i];
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the row id.
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		View v = null;
		ViewHolder holder = null;

		// New rows are inflated once and their text and icon views cached in the holder; recycled
		// rows reuse those cached views. Both layouts must contain the item and icon ids.
		if (view == null) {
			holder = new ViewHolder(this);
			if (centered) {
				v = LayoutInflater.from(context).inflate(
						R.layout.custom_dialog_list_item_centre, null);
			} else {
				v = LayoutInflater.from(context).inflate(
						R.layout.custom_dialog_list_item, null);
			}
			holder.textView = (TextView) v.findViewById(R.id.item);
			holder.iconView = (ImageView) v.findViewById(R.id.icon);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			v = view;
		}

		// icons must be at least as long as items. A zero entry means that row gets no icon.
		if (icons != null && icons[i] != 0) {
			//有icon，显示
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setBackgroundResource(icons[i]);
		}
		holder.textView.setText(items[i]);

		return v;
	}

}
