/*
 * Draws the singing screen on a transparent surface placed above other windows. It stacks a title
 * bar, cover and grade area, lyrics, pitch track, score area and control bar down the screen, with
 * sliding-bar overlays on top. Callers push state through the setters and updateProgress, and
 * drawFrame then locks the canvas and paints every part in a fixed order. Both act only while
 * surfaceReady is true, which surfaceCreated sets and surfaceDestroyed or setLyrics clears.
 * Touches go to enabled overlays first, then the pitch track, then the control bar.
 */
package com.app.hero.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.file.TextMeasure;
import com.app.hero.context.ScreenAdapter;

/**
 * 
 * 唱歌视图，包括控制区、演奏区、信息区、批阅区
 *
 */

public class PlayUISurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final int MARGIN_LARGE = ScreenAdapter.scaleInt(20);
	private static final int MARGIN_SMALL = ScreenAdapter.scaleInt(10);
	
	/** 内容区宽度 **/
	public static final int CONTENT_WIDTH = ScreenAdapter.screenWidth - ScreenAdapter.getOffsetX() * 2 - MARGIN_SMALL * 2;
	
	private final int overlayTop = ScreenAdapter.scaleY(390);
	private final int feedbackTop = ScreenAdapter.scaleY(200);
	
	private int topOffset = 0;

	/**SurfaceHolder**/
	private SurfaceHolder surfaceHolder = null;
	private PlayInfoBar titleView = null;
	private ScoreOverlay gradeView = null;
	
	private LyricView lyricsRenderer = null;
	private PitchView pitchRuler = null;
	private ScoreView scoreView = null;
	private PlayControlBar controlBar = null;
	private PlayHintView effectView = null;//演奏提示效果
	
	private SeekBarView tipOverlay = null;
	private SeekBarView feedbackOverlay = null;
	private ProgressListener progressListener = null;
	
	//surfaceView是否已创建，也就是是否可以开始渲染
	private boolean surfaceReady = false;
	private boolean soundEnabled = true;
	//这是触摸时间，最后触摸不应该小于1s，不然小于1s的话可能是误操作
	private long lastTouchTime = 0;
	

	public PlayUISurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The holder is fetched once and this view registers as its callback. The transparent
		// format and top Z order let what lies behind show through the cleared areas.
		if (surfaceHolder == null) {
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			setZOrderOnTop(true);
		}
		titleView = new PlayInfoBar();
		gradeView = new ScoreOverlay();
		
		lyricsRenderer = new LyricView();
		//2行歌词高度+边距=顶部的偏移
		topOffset = TextMeasure.getTextHeight(LyricView.padding)*2 + MARGIN_LARGE;
		lyricsRenderer.setLayout(CONTENT_WIDTH, topOffset, MARGIN_SMALL);
		pitchRuler = new PitchView();
		scoreView = new ScoreView();
		controlBar = new PlayControlBar();
		effectView = new PlayHintView();
		effectView.setVisible(false);
		
		//（手机高度-第1区高度-...-第6区高度）/间隔
		int space = (ScreenAdapter.screenHeight-titleView.getBarHeight()-gradeView.getTotalHeight()-topOffset-pitchRuler.getTrackHeight()-scoreView.getAreaHeight()-controlBar.getBarHeight()+0)/(6*1);
		titleView.reset();
		// Each part's top is the sum of the heights above it plus one more gap per part: the cover
		// area starts one gap below the title bar, the lyrics two, the pitch track three and the
		// score area four.
		gradeView.layout(ScreenAdapter.scaleX(0), (titleView.getBarHeight()+space), space);
		lyricsRenderer.setOffset(ScreenAdapter.scaleX(0), (titleView.getBarHeight()+gradeView.getTotalHeight()+space*2));
		pitchRuler.setTopOffset((titleView.getBarHeight()+gradeView.getTotalHeight()+topOffset+space*3));
		scoreView.layout((titleView.getBarHeight()+gradeView.getTotalHeight()+topOffset+pitchRuler.getTrackHeight()+space*4));
		
		// The control bar is pinned to the bottom edge and does not follow the gaps.
		controlBar.setTop(ScreenAdapter.screenHeight-controlBar.getBarHeight());
		// Hint effects are anchored at the pitch track's ends and at the cover area's touch
		// regions.
		effectView.setBeatPosition(pitchRuler.getEndPoint());
		effectView.setTipPosition(pitchRuler.getStartPoint());
		effectView.setAnchorPoints(gradeView.getTouchAreas());
	}

	/** 获取最后一次触摸的时间 **/
	public final long getLastTouchTime() {
		return lastTouchTime;
	}

	/**
	 * Types 2 and 4 replace any track bar with a new enabled one; any other type disables and
	 * drops it. The new bar has no listener until setProgressListener is called again.
	 */
	public final void updateOverlay(int type) {
		if(type==4||type==2){
			tipOverlay = new SeekBarView(SeekBarView.TRACK);
			tipOverlay.layout(overlayTop);
			tipOverlay.setEnabled(true);
		}else{
			if(tipOverlay!=null){
				tipOverlay.setEnabled(false);
				tipOverlay = null;
			}
		}
	}
	
	/** 展示录音效果 **/
	public final void showEffect(int type, long time) {
		if(effectView!=null){
			effectView.setTip(type, time);
			effectView.setVisible(true);
			effectView.updateTime(0);
		}
	}
	
	/** 设置最后一次触摸的时间 **/
	public final void setLastTouchTime(long lastTouchTime) {
		this.lastTouchTime = lastTouchTime;
	}

	/** 设置专辑图片，参数为：专辑图片 **/
	public final void setGradeBitmap(Bitmap bitmap) {
		gradeView.setCover(bitmap);
	}

	/**
	 * Only overlays that exist now get the listener; showFeedback later hands the stored one to a
	 * new feedback bar.
	 */
	public final void setProgressListener(ProgressListener listener) {
		if(tipOverlay!=null)tipOverlay.setListener(listener);
		if(feedbackOverlay!=null)feedbackOverlay.setListener(listener);
		progressListener = listener;
	}

	public final void setLyrics(LyricParser parser, final long[] starts,
			final long[] pitches, boolean isFree) {
		// Lowering surfaceReady stops drawing and updates until surfaceCreated raises it again.
		surfaceReady = false;
		lyricsRenderer.setSource(parser);
		pitchRuler.setNotes(starts,pitches,isFree);
	}

	public final void setControlListener(PlayControlListener playControlListener) {
		controlBar.setListener(playControlListener);
	}
	
	public final void setPitchListener(RefreshListener listener){
		pitchRuler.setListener(listener);
	}
	
	public final void setTitle(String name){
		titleView.setSongName(name);
	}

	/** 设置演奏是否需要声音效果 **/
	public final void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
		if(scoreView!=null)scoreView.setEnabled(enable);
		if(effectView!=null)effectView.setAnimating(enable);
	}

	public final void resumeSurface() {
		// surfaceDestroyed removes this callback, so it has to be added again to receive the next
		// surfaceCreated.
		if (!surfaceReady)
			surfaceHolder.addCallback(this);
	}

	public final void setProgress(int maxSeconds) {
		titleView.setTotalTime(maxSeconds);
		if(tipOverlay!=null){
			if(tipOverlay.isEnabled()){
				// The bar's maximum is the seconds times 1000, so 240 s gives 240000, the scale of
				// the times updateProgress later passes to it.
				tipOverlay.setMax(maxSeconds*1000);
				tipOverlay.setValue(0);
			}
		}
	} 
	
	public final void setPlaying(boolean playing){
		controlBar.setPlaying(playing);
		drawFrame();
	}

	/** 获取当前时间 **/
	public final String getCurrentTime() {
		return titleView.getCurrentTime();
	}

	public final void setCurrentTime(int seconds) {
		titleView.setCurrentTime(seconds);
	}

	/** 获取整首歌时间 **/
	public final String getTotalTime() {
		return titleView.getTotalTime();
	}

	/** 设置最终的成绩(得分) **/
	public final void setGradeLevel(int level) {
		gradeView.setScore(level);
	}

	/** 显示打分 **/
	public final void showFeedback() {
		// The feedback bar is built once, on first use, and wired to the stored listener; later
		// calls only re-enable it.
		if(feedbackOverlay==null){
			feedbackOverlay = new SeekBarView(SeekBarView.VOLUM);
			feedbackOverlay.layout(feedbackTop);
			feedbackOverlay.setListener(progressListener);
			feedbackOverlay.setEnabled(false);
		}
		feedbackOverlay.setEnabled(true);
	}

	/** 设置分数 **/
	public final void setScoreLevel(int score) {
		scoreView.showGrade(score);
	}
	
	/** 隐藏打分 **/
	public final void hideFeedback(){
		if(feedbackOverlay!=null)feedbackOverlay.setEnabled(false);
	}

	/** 设置成绩，参数为：获得的成绩 **/
	public final void setMark(int state) {		
		if (gradeView != null) {
			gradeView.setMark(state);
		}
	}

	/** 设置提示，参数为：提示码 **/
	public final void setPlayState(int state) {
		controlBar.setPlayState(state);
	}

	public final boolean isFeedbackShowing() {
		return (feedbackOverlay==null?false:feedbackOverlay.isEnabled());
	}

	public final void showResult(){
		pitchRuler.showResult();
	}

	public final void setFeedbackMax(int value) {
		if(feedbackOverlay!=null){
			feedbackOverlay.setMax(value);
		}
	}
	
	public final boolean isResultShown(){
		return pitchRuler.isResultShown();
	}

	public final void setFeedbackValue(int value) {
		if(feedbackOverlay!=null){
			feedbackOverlay.setValue(value);
			drawFrame();
		}
	}
	
	public final void hideResult(){
		pitchRuler.hideResult();
	}
	
	public final void setPitchOffset(int offset){
		pitchRuler.setCurrentPitch(offset);
	}

	/** 启动演唱 **/
	public final void resetLyrics() {
		lyricsRenderer.reset();
	}

	/** 显示当前演唱时间 **/
	public final void updateProgress(int time) {
		// Times are dropped while the surface is not ready. The hint effect is released once it
		// reports itself hidden, and after that showEffect does nothing because effectView stays
		// null.
		if(surfaceHolder==null)return;
		if(surfaceReady){
			lyricsRenderer.setPosition(time);
			pitchRuler.setPlayPosition(time);
			if(tipOverlay!=null)
				if(tipOverlay.isEnabled())
					tipOverlay.setValue(time);
			if(effectView!=null){
				effectView.updateTime(time);
				if(!effectView.isVisible()){
					releaseEffect();
				}
			}
		}
	}

	public final boolean isSurfaceReady() {
		return surfaceReady;
	}

	public final void drawFrame() {
		if(surfaceHolder==null)return;
		if(surfaceReady){
			Canvas cvs = surfaceHolder.lockCanvas();
			if (cvs != null) {
				// The surface is transparent, so CLEAR mode wipes the last frame; parts are
				// painted back to front, which leaves the overlays on top.
				cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if(titleView!=null)titleView.draw(cvs);//绘制标头
				if(titleView!=null)gradeView.draw(cvs);//绘制专辑封面
				if(scoreView!=null)scoreView.draw(cvs);
				if(lyricsRenderer!=null)lyricsRenderer.draw(cvs);
				if(pitchRuler!=null)pitchRuler.draw(cvs);
				if(controlBar!=null)controlBar.draw(cvs);
				if(effectView!=null)effectView.draw(cvs);
				if(tipOverlay!=null)
					if(tipOverlay.isEnabled())
						tipOverlay.draw(cvs);
				if(feedbackOverlay!=null)
					if(feedbackOverlay.isEnabled())
						feedbackOverlay.draw(cvs);
				
				// Posting hands the canvas back; every successful lockCanvas is paired with this
				// call.
				surfaceHolder.unlockCanvasAndPost(cvs);
			}
		}
	}
	
	/** 启动渲染Handler **/
	public final void startRenderThread(){
		// Every call starts a new HandlerThread and posts one SurfaceRefreshTask for this view to
		// its looper.
		HandlerThread handlerThread = new HandlerThread("myThread");
		handlerThread.start();
		Handler refresher = new Handler(handlerThread.getLooper());
		refresher.post(new SurfaceRefreshTask(this));
	}

	public final void releaseEffect() {
		if(effectView!=null){
			effectView.release();
			effectView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent pointerEvent){
		// Touches are consumed but ignored until the surface exists. If an enabled overlay or the
		// pitch track handles the event, routing ends before the debounce below.
		if(!surfaceReady)return true;
		if((tipOverlay!=null)&&tipOverlay.isEnabled()&&tipOverlay.onTouchEvent(pointerEvent)){
			return true;
		}
		if(feedbackOverlay!=null&&feedbackOverlay.isEnabled()&&feedbackOverlay.onTouchEvent(pointerEvent)){
			return true;
		}
		if(pitchRuler.onTouchEvent(pointerEvent))return true;
		switch (pointerEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN within 1000 ms of the last accepted DOWN is dropped, and only accepted taps
			// move lastTouchTime. For example, taps at 0, 600 and 1200 ms accept 0 and 1200.
			long duration = System.currentTimeMillis() - lastTouchTime;
			if (duration > 1000) {
				lastTouchTime = System.currentTimeMillis();
			} else {
				// 多次连续点击
				return true;
			}
			if(controlBar.dispatchTouch(pointerEvent)){
				return true;
			}
			break;// 响应Down事件
		case MotionEvent.ACTION_MOVE:
			return true;// 点击时系统会响应多次Move事件,忽略
		case MotionEvent.ACTION_UP:
			// UP events skip the one-second check and always reach the control bar.
			controlBar.dispatchTouch(pointerEvent);
			break;// 响应Up事件
		}
		// A touch redraws the frame here only while sound effects are off.
		if(!soundEnabled)
			drawFrame();//绘制画面
		return true;
	}

	/**
	 * Releases and nulls each part, including the hint effect through releaseEffect.
	 */
	public final void release() {
		if(titleView!=null){
			titleView.recycle();
			titleView = null;
		}
		if(gradeView!=null){
			gradeView.release();
			gradeView = null;
		}
		if(scoreView!=null){
			scoreView.release();
			scoreView = null;
		}
		if(lyricsRenderer!=null){
			lyricsRenderer.release();
			lyricsRenderer = null;
		}
		if(pitchRuler!=null){
			pitchRuler.recycle();
			pitchRuler = null;
		}
		if(controlBar!=null){
			controlBar.release();
			controlBar = null;
		}
		if(tipOverlay!=null){
			tipOverlay.release();
			tipOverlay = null;
		}
		if(feedbackOverlay!=null){
			feedbackOverlay.release();
			feedbackOverlay = null;
		}
		releaseEffect();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		System.out.println("****************************surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		surfaceReady = true;
		System.out.println("****************************surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Clearing the flag stops drawFrame from locking a canvas on a surface being torn down;
		// the callback stays removed until resumeSurface adds it back.
		surfaceReady = false;
		if(surfaceHolder!=null)surfaceHolder.removeCallback(this);
		System.out.println("****************************surfaceDestroyed");
	}
}
