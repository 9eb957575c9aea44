/*
 * Counts taps on twenty buttons through a lazily created shared instance. Each update method adds
 * one to a single counter, the getters read the counters, and getLogStr joins all twenty values
 * into one pipe-separated line. The counts live only in this object's fields and begin at zero.
 */
package com.app.hero.log;

public class ButtonClickCountManager {
	/**
	 * Created by the first getInstance call and then reused by every later caller.
	 */
	private static ButtonClickCountManager instance = null;
	
	//按钮的点击次数
	private int singingLeadClick;
	private int historyClick;
	private int downLoadClick;
	private int ksongClick;
	private int continueDownLoadClick;
	private int cancelDownLoadClick;
	private int stopKSongClick;
	private int anewKSongClick;
	private int playbackRecordClick;
	private int saveRecordClick;
	private int deleteRecordClick;
	private int blogClick;
	private int commentForwardClick;
	private int getSongClick;
	private int removeADClick;
	private int byTimeClick;
	private int byFractionClick;
	private int bySongClick;
	private int bySignClick;
	private int ksongSoftClick;
	
	
	/**
	 * The constructor is also public, so an object made with new keeps its own separate counts
	 * that callers of getInstance never see.
	 */
	public static ButtonClickCountManager getInstance(){
		if(instance == null){
			instance = new ButtonClickCountManager();
		}		
		return instance;
	}
	
	/**
	 * Zeroes all twenty counters. Java already gives int fields that value, so any new instance
	 * begins with every count at 0.
	 */
	public ButtonClickCountManager(){
		this.singingLeadClick = 0;
		this.historyClick = 0;
		this.downLoadClick = 0;
		this.ksongClick = 0;
		this.continueDownLoadClick = 0;
		this.cancelDownLoadClick = 0;
		this.stopKSongClick = 0;
		this.anewKSongClick = 0;
		this.playbackRecordClick = 0;
		this.saveRecordClick = 0;
		this.deleteRecordClick = 0;
		this.blogClick = 0;
		this.commentForwardClick = 0;
		this.getSongClick = 0;
		this.removeADClick = 0;
		this.byTimeClick = 0;
		this.byFractionClick = 0;
		this.bySongClick = 0;
		this.bySignClick = 0;
		this.ksongSoftClick = 0;
	}

	/**
	 * Getters return the current in-memory value and do not reset it, so repeated calls between
	 * updates return the same number.
	 */
	public int getAnewKSongClick() {
		return anewKSongClick;
	}

	public int getBlogClick() {
		return blogClick;
	}

	public int getByFractionClick() {
		return byFractionClick;
	}

	public int getBySignClick() {
		return bySignClick;
	}

	public int getBySongClick() {
		return bySongClick;
	}

	public int getByTimeClick() {
		return byTimeClick;
	}

	public int getCancelDownLoadClick() {
		return cancelDownLoadClick;
	}

	public int getCommentForwardClick() {
		return commentForwardClick;
	}

	public int getContinueDownLoadClick() {
		return continueDownLoadClick;
	}

	

	public int getDeleteRecordClick() {
		return deleteRecordClick;
	}

	public int getDownLoadClick() {
		return downLoadClick;
	}

	public int getGetSongClick() {
		return getSongClick;
	}

	public int getHistoryClick() {
		return historyClick;
	}

	public int getKsongClick() {
		return ksongClick;
	}

	public int getKsongSoftClick() {
		return ksongSoftClick;
	}

	/**
	 * The order of appends fixes each counter's position in the line, and it differs from the
	 * order of the getters. The twenty values are joined by nineteen pipes with none at the end,
	 * so a fresh instance gives 0|0|...|0 with twenty zeros. A reader that splits on the pipe must
	 * follow this order.
	 */
	public String getLogStr() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.singingLeadClick).append("|")
				.append(this.historyClick).append("|")
				.append(this.downLoadClick).append("|")
				.append(this.ksongClick).append("|")				
				.append(this.continueDownLoadClick).append("|")
				.append(this.cancelDownLoadClick).append("|")
				.append(this.stopKSongClick).append("|")
				.append(this.anewKSongClick).append("|")
				.append(this.playbackRecordClick).append("|")
				.append(this.saveRecordClick).append("|")
				.append(this.deleteRecordClick).append("|")
				.append(this.blogClick).append("|")
				.append(this.commentForwardClick).append("|")
				.append(this.getSongClick).append("|")				
				.append(this.removeADClick).append("|")
				.append(this.byTimeClick).append("|")
				.append(this.byFractionClick).append("|")
				.append(this.bySongClick).append("|")
				.append(this.bySignClick).append("|")
				.append(this.ksongSoftClick);
		return builder.toString();
	}

	public int getPlaybackRecordClick() {
		return playbackRecordClick;
	}

	public int getRemoveADClick() {
		return removeADClick;
	}

	

	public int getSaveRecordClick() {
		return saveRecordClick;
	}

	

	public int getSingingLeadClick() {
		return singingLeadClick;
	}

	public int getStopKSongClick() {
		return stopKSongClick;
	}

	public void getData(){
	}
	
	public void putData(){
	}
	
	/**
	 * Each update method adds exactly one. An int counter wraps to a negative value after
	 * Integer.MAX_VALUE taps.
	 */
	public void updateGetSongClick() {
		this.getSongClick++;
	}

	public void updateRemoveADClick() {
		this.removeADClick++;
	}

	

	

	public void updateAnewKSongClick() {
		this.anewKSongClick++;
	}

	public void updateBlogClick() {
		this.blogClick++;
	}

	public void updateByFractionClick() {
		this.byFractionClick++;
	}

	public void updateBySignClick() {
		this.bySignClick++;
	}

	public void updateBySongClick() {
		this.bySongClick++;
	}
	public void updateByTimeClick() {
		this.byTimeClick++;
	}
	public void updateCancelDownLoadClick() {
		this.cancelDownLoadClick++;
	}

	public void updateCommentForwardClick() {
		this.commentForwardClick++;
	}

	public void updateContinueDownLoadClick() {
		this.continueDownLoadClick++;
	}
	

	public void updateDeleteRecordClick() {
		this.deleteRecordClick++;
	}

	public void updateDownLoadClick() {
		this.downLoadClick++;
	}

	public void updateHistoryClick() {
		this.historyClick++;
	}

	public void updateKsongClick() {
		this.ksongClick++;
	}

	public void updateKsongSoftClick(int softId) {
		this.ksongSoftClick++;
	}

	

	public void updatePlaybackRecordClick() {
		this.playbackRecordClick++;
	}

	

	public void updateSaveRecordClick() {
		this.saveRecordClick++;
	}

	

	public void updateSingingLeadClick() {
		this.singingLeadClick++;
	}

	public void updateStopKSongClick() {
		this.stopKSongClick++;
	}
	
}
