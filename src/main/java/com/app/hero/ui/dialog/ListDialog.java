/*
 * Dialog that lists strings under a title and an icon. Tapping a row dismisses it and passes the
 * row's index to the ItemSelectListener. Callers set title and items before show, because onCreate
 * reads them once to build a TextListAdapter.
 */
package com.app.hero.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.lenovo.R;

 /**
  * <p>封装对话框中列表组件处理,可以输入需要显示的项目，选择某一项之后需要处理的方法</p>
  */
 public final class ListDialog extends Dialog implements AdapterView.OnItemClickListener,
		 AdapterView.OnItemSelectedListener {

	 private int iconRes = android.R.drawable.ic_dialog_info;//该对话框的Icon
	 private String title = "";//标题
	 private ListView listView = null;//列表组件
	 private Context context = null;//该对话框所属的Activity
	 private ItemSelectListener listener = null;// 列表项选择回调
	 /**
	  * No member changes centered or icons. The adapter therefore always gets the left-aligned row
	  * layout and no icons.
	  */
	 private boolean centered = false;
	 private int[] icons = null;
	 private String[] items = null;//该列表所要显示的列表项

	 /**
	  * 构造器
	  * @param context 上下文
	  * @param listener 列表项选择回调
	  */
	 public ListDialog(Context context, ItemSelectListener listener) {
		 super(context);
		 this.context = context;
		 this.listener = listener;
	 }

	 /**
	  * 设置标题
	  * @param title 标题
	  */
	 public final void setTitle(String title) {
		 this.title = title;
	 }

	 /**
	  * 设置列表项
	  * @param items 列表项
	  */
	 public final void setItems(String[] items) {
		 this.items = items;
	 }

	 @Override
	 protected final void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.custom_dialog_list);

		 ImageView icon = (ImageView) findViewById(R.id.icon);
		 icon.setBackgroundResource(iconRes);

		 TextView textView = (TextView) findViewById(R.id.title);
		 textView.setText(title);

		 // items must be set by now, because the adapter reads its length for the row count.
		 listView = (ListView) findViewById(R.id.listView);
		 TextListAdapter adapter = new TextListAdapter(context, items, icons,
				 listView, centered); // 初始化列表选择对话框的列表的适配器
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(this);
		 listView.setOnItemSelectedListener(this);
	 }

	 @SuppressWarnings("rawtypes")
	 @Override
	 public final void onItemClick(AdapterView l, View v, int position, long id) {
		 // The dialog is dismissed before the callback runs. The position is the index into items.
		 this.dismiss();
		 if (listener != null) {
			 listener.onItemChosen(position);
		 }
	 }

	 // 选中项文字设为白色
	 @SuppressWarnings("rawtypes")
	 @Override
	 public final void onItemSelected(AdapterView l, View v, int position,
									  long id) {
		 // Assumes each row view is a LinearLayout whose first child is the item text.
		 LinearLayout lLayout = (LinearLayout) v;
		 TextView textView = (TextView) lLayout.getChildAt(0);
		 textView.setTextColor(Color.WHITE);
	 }

	 @SuppressWarnings("rawtypes")
	 @Override
	 public final void onNothingSelected(AdapterView parent) {
		 // Nothing to undo when the selection clears.
		 return;
	 }
 }
