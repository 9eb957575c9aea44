/*
 * Plays a song with MediaPlayer and drives PlayUISurfaceView from a background HandlerThread,
 * where PlayTimeTask and PaintCheckTask run. The usual order is to set the completion listener,
 * sources and media path, call loadLyrics, then call load. load reads the line, segment and timing
 * tables, starts playback and starts the per-frame updates. Package-private fields such as
 * playing, prepared, the tables, playStartTime and seekOffset are shared with PlayTimeTask, which
 * reads them every tick. When timeInvalid is set, time comes from the wall clock, so seekTo, pause
 * and resume keep playStartTime and seekOffset in step with playback.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.View;

import com.app.file.FileUtils;
import com.app.hero.context.MyApplication;
import com.app.hero.log.SystemInfo;
import com.app.hero.model.Dimensions;
import com.app.hero.model.TypeWeight;

import java.io.IOException;

public final class SongPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * When true, load pauses playback right after starting it and shows mark 1.
     */
    public static boolean startPaused = false;
    private long[] pitchTimes;
    private long[] pitchValues;
    private String[] wordNames;
    /**
     * Set only after startPlayback succeeds; PlayTimeTask reads the score tables only while it is
     * true.
     */
    boolean prepared = false;
    private boolean paused = false;
    boolean timeInvalid = false;
    private String linesPath = null;
    private String segmentsPath = null;
    private String timesPath = null;
    private String mediaPath = null;
    Dimensions[] lines = null;
    Dimensions[] segments = null;
    TypeWeight[] timings = null;
    int lineCount = 0;
    int segmentCount = 0;
    int timingCount = 0;
    /**
     * -1 matches no segment, so the first segment reached is reported as new.
     */
    int segmentIndex = -1;
    MediaPlayer mediaPlayer = null;
    private LyricParser lyricParser = null;
    PlayUISurfaceView view = null;
    PlayControl completionListener = null;
    boolean playing = false;
    /**
     * Saved by suspend and read by play to decide whether updates restart.
     */
    private boolean wasPlaying = false;
    long lastPaintTime = 0;
    long paintCost = 0;
    Handler handler = null;
    /**
     * Target time between frame starts, in milliseconds.
     */
    final long frameDelay = 30;
    int position = 0;
    Runnable updateTask = new PlayTimeTask(this);
    Runnable pollTask = new PaintCheckTask(this);
    /**
     * Wall-clock origin used when timeInvalid is set: time = now - playStartTime + seekOffset.
     */
    long playStartTime = 0;
    private long pauseStartTime = 0;
    long seekOffset = 0;

    public SongPlayer(PlayUISurfaceView view, int viewStyle) {
        this.view = view;
        this.view.updateOverlay(viewStyle);
        // The lower-cased handset type is checked against SystemInfo.MODEL_EXCEPTION, one handset
        // name is compared exactly, and the system display string is searched for a marker.
        this.timeInvalid = SystemInfo.MODEL_EXCEPTION.contains(SystemInfo.getHandsetType().toLowerCase())
                || "UTV210".equals(SystemInfo.getHandsetType())
                || (SystemInfo.getSystemDisplay() != null && SystemInfo.getSystemDisplay().contains("miui"));
        System.out.println("**********************isPlayerTimeInvalide:" + timeInvalid);
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            // Keeps the device awake during playback; this needs the WAKE_LOCK permission.
            this.mediaPlayer.setWakeMode(MyApplication.getInstance(), PowerManager.FULL_WAKE_LOCK);
        }
        this.view.setVisibility(View.VISIBLE);
        // Every task of this player runs on this thread; release quits its looper.
        HandlerThread thread = new HandlerThread("myThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * The flag is set before posting, so the first tick sees playing as true.
     */
    private void startUpdates() {
        playing = true;
        handler.post(updateTask);
        if (view != null) {
            view.setSoundEnabled(playing);
        }
    }

    private void stopUpdates() {
        playing = false;
        handler.removeCallbacks(updateTask);
        if (view != null) {
            view.setSoundEnabled(playing);
        }
    }

    /**
     * reset lets this run again after a failed or stopped attempt, and prepare blocks until the
     * file is ready. Duration is in milliseconds and reaches the progress bar in seconds.
     */
    private void startPlayback() throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(mediaPath);
        mediaPlayer.prepare();
        mediaPlayer.start();
        playStartTime = System.currentTimeMillis();
        prepared = true;
        view.setPlaying(prepared);
        view.setProgress(mediaPlayer.getDuration() / 1000);
        completionListener.onDuration(mediaPlayer.getDuration());
    }

    public void setMark(int state) {
        if (view != null) {
            view.setMark(state);
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        view.setGradeBitmap(bitmap);
    }

    /**
     * 设置控制事件监听器
     *
     * @param listener
     */
    public void setCompletionListener(PlayControl listener) {
        this.completionListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        view.setProgressListener(listener);
    }

    /**
     * 设置控制事件监听器
     *
     * @param listener
     */
    public void setControlListener(PlayControlListener listener) {
        view.setControlListener(listener);
    }

    /**
     * 加载歌词文件
     *
     * @param lyricsPath 歌词文件路径
     */
    public void loadLyrics(String lyricsPath) {
        // An empty path returns early; a null one goes on to readTextFile. Any failure leaves
        // pitchTimes and pitchValues null.
        if (lyricsPath != null && lyricsPath.length() <= 0) {
            return;
        }
        try {
            // The lyric file is decoded as GB2312.
            String content = FileUtils.readTextFile(lyricsPath, "GB2312");
            lyricParser = new LyricParser();
            lyricParser.parse(content, 28f, 460);
            LyricSentence[] sentences = lyricParser.getLines();

            // Flattens per-sentence word timings into one array. Sentences of 3 and 4 words give 7
            // entries, with the second sentence at 3..6. Each sentence's wordStarts and words must
            // be no longer than its wordNotes.
            final int numLines = sentences.length;
            int lineIndex = 0;
            for (int i = 0; i < numLines; i++) {
                if (sentences[i].wordNotes != null) {
                    lineIndex += sentences[i].wordNotes.length;
                }
            }
            this.pitchTimes = new long[lineIndex];
            this.pitchValues = new long[lineIndex];
            this.wordNames = new String[lineIndex];

            lineIndex = 0;
            for (int i = 0; i < numLines; i++) {
                if (sentences[i].wordNotes != null) {
                    int lineLength = sentences[i].wordNotes.length;
                    System.arraycopy(sentences[i].wordNotes, 0, this.pitchValues, lineIndex, lineLength);
                    System.arraycopy(sentences[i].wordStarts, 0, this.pitchTimes, lineIndex, sentences[i].wordStarts.length);
                    System.arraycopy(sentences[i].words, 0, this.wordNames, lineIndex, sentences[i].words.length);
                    lineIndex += lineLength;
                }
            }
            if (pitchTimes != null && pitchValues != null) {
                view.setLyrics(lyricParser, pitchTimes, pitchValues, false);
            }
        } catch (Exception e) {
            this.pitchTimes = null;
            this.pitchValues = null;
            e.printStackTrace();
        }
    }

    /**
     * 设置数据文件路径
     *
     * @param linesPath    行数据文件路径
     * @param segmentsPath 段数据文件路径
     * @param timesPath    时间数据文件路径
     */
    public void setSources(String linesPath, String segmentsPath, String timesPath) {
        // Resetting to -1 lets the first segment of the new data be reported.
        segmentIndex = -1;
        this.linesPath = linesPath;
        this.segmentsPath = segmentsPath;
        this.timesPath = timesPath;
    }

    /**
     * 判断是否处于暂停状态
     *
     * @return
     */
    public boolean isPaused() {
        return paused;
    }

    public String getCurrentTime() {
        return view.getCurrentTime();
    }

    public void setPlayState(int state) {
        view.setPlayState(state);
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getTotalTime() {
        return view.getTotalTime();
    }

    public void setFeedbackMax(int max) {
        view.setFeedbackMax(max);
    }

    public void setTitle(String title) {
        view.setTitle(title);
    }

    public void showFeedback() {
        view.showFeedback();
    }

    public void setFeedbackValue(int value) {
        view.setFeedbackValue(value);
    }

    public void hideFeedback() {
        view.hideFeedback();
        if (!playing && view != null) {
            view.drawFrame();
        }
    }

    /**
     * 调整进度
     *
     * @param position 进度时间
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            // Rounds down to a whole second: 12345 becomes 12000. seekOffset and playStartTime are
            // reset so the wall clock also reads 12000 at this moment.
            int newPos = position / 1000 * 1000;
            mediaPlayer.seekTo(newPos);
            view.resetLyrics();
            seekOffset = newPos;
            playStartTime = System.currentTimeMillis();
        }
    }

    public boolean isFeedbackShowing() {
        return view.isFeedbackShowing();
    }

    /**
     * After suspend, updates restart only if they were running before; otherwise only the
     * surface-ready poll is posted, which draws frames.
     */
    public void play() {
        view.resumeSurface();
        if (wasPlaying) {
            startUpdates();
        } else {
            handler.post(pollTask);
        }
    }

    /**
     * 挂起
     */
    public void suspend() {
        wasPlaying = playing;
        stopUpdates();
    }

    public void load() {
        lines = FileUtils.readRecords(linesPath, false);
        segments = FileUtils.readRecords(segmentsPath, true);
        timings = FileUtils.readItems(timesPath);
        if (lines != null) {
            lineCount = lines.length;
        }
        if (segments != null) {
            segmentCount = segments.length;
        }
        if (timings != null) {
            timingCount = timings.length;
        }

        // An empty mediaPath skips playback; a null one still goes to startPlayback.
        if (mediaPath == null || mediaPath.length() > 0) {
            try {
                startPlayback();
            } catch (Exception err) {
                err.printStackTrace();
                try {
                    // On failure the file is renamed on disk with a .wav suffix and played once
                    // more; a path already ending in .wav is not retried.
                    if (mediaPath != null && !mediaPath.endsWith(".wav")) {
                        FileUtils.renameFile(mediaPath, mediaPath + ".wav");
                        mediaPath = mediaPath + ".wav";
                        startPlayback();
                    }
                } catch (Exception renameErr) {
                    renameErr.printStackTrace();
                }
            }
        }
        // Updates start even when playback failed; prepared is then false, so ticks skip the score
        // tables.
        startUpdates();
        if (startPaused) {
            setMark(1);
            pause();
        }
    }


    /**
     * 停止播放
     */
    public void stop() {
        // Only a prepared player is stopped; the lyric parser is released but stays referenced.
        stopUpdates();
        if (prepared) {
            prepared = false;
            mediaPlayer.stop();
            view.setPlaying(prepared);
            pitchTimes = null;
            pitchValues = null;
            if (lyricParser != null) {
                lyricParser.release();
            }
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        stopUpdates();
        // Only the first of repeated pause calls stamps the time, so the shift in resume covers
        // the whole pause.
        if (!paused) {
            pauseStartTime = System.currentTimeMillis();
        }
        paused = true;
        view.setPlaying(false);
        mediaPlayer.pause();
    }

    public void resume() {
        paused = false;
        view.setPlaying(true);
        mediaPlayer.start();
        // Shifts the wall-clock origin by the paused span: pausing at 20000 and resuming at 26000
        // moves playStartTime forward 6000 ms.
        playStartTime += System.currentTimeMillis() - pauseStartTime;
        startUpdates();
    }

    public void release() {
        stopUpdates();
        // Once the looper quits, handler posts are dropped, so this player cannot run updates
        // again.
        handler.getLooper().quit();
        pitchTimes = null;
        pitchValues = null;
        if (lyricParser != null) {
            lyricParser.release();
            lyricParser = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.gc();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void redraw() {
        view.startRenderThread();
    }

    public void onCompletion(MediaPlayer mp) {
        // Ticks are stopped before completion is reported, so no further tick is scheduled.
        stopUpdates();
        completionListener.onPlayComplete();
    }

    public void onSeekComplete(MediaPlayer mp) {
    }
}
