/*
 * Callbacks for download failure, progress, completion with a type code, and size reports for four
 * downloaded parts.
 */
package com.app.hero.model.manager;

public interface DownManagerUpdateListener {
	public void onDownFail();
	public void onDownIng(int sizeTotal);
	public void onDownOver(int type);
	
	public void onUpdateKrSize(int size);
	public void onUpdateLrcSize(int size);
	public void onUpdateMp3Size(int size);
	public void onUpdateOrgMp3Size(int size);
}
