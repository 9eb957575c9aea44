package com.app.hero.tabbar;

/**
 * 当前activty底部的分类条点击回调
 */
public interface TabSelectListener
{
	/**
	 * when select  one shortcut,the method will ben invoked.
	 * @param type the shortcut, type 1 is the pk song list, type 2 is my records, type 3 is more pk songs, type 4 is the pk explanation.
	 */
	public void onTabSelected(byte type);
}
