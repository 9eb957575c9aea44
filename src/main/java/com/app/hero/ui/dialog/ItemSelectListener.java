package com.app.hero.ui.dialog;

/**
 * 点击列表中某一项的回调接口
 */
public interface ItemSelectListener {
	/**
	 * 列表选择回调
	 * @param selectedIdx 被选中项的位置
	 */
	public void onItemChosen(int selectedIdx);
}
