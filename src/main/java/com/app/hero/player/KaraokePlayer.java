/*
 * Plays a backing track through MediaPlayer while, in record mode, AudioRecorder hands microphone
 * frames to onAudioData. onAudioData passes each frame to the native Jni object for a per-frame
 * value and tone, and scores each word as playback crosses it. loadLyric flattens the parsed lyric
 * into the parallel pitchTimes and pitchValues arrays. start gives those arrays to the tone
 * parser, and toneAt and updateScore search them. In record mode frame values, word scores and
 * tones are collected in lists that stop writes to the log paths. The expected order is
 * constructor, listeners and paths, loadLyric, start, pause and resume, stop, then release.
 */
package com.app.hero.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.app.file.FileUtils;
import com.app.hero.context.MyApplication;
import com.app.hero.log.SystemInfo;
import com.app.hero.model.Dimensions;
import com.app.hero.model.TypeWeight;
import com.mir.ksong.jni.Jni;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the backing track, feeds microphone frames to the native pitch library and drives the
 * view.
 */
public final class KaraokePlayer implements MediaPlayer.OnCompletionListener, PcmDataListener {
  /**
   * Set by prepareAndPlay and cleared only by stop; onAudioData ignores frames while it is false.
   */
  boolean playing = false;
  /**
   * When set, start pauses right after playback begins and calls setMark(1) first.
   */
  public static boolean startPaused = false;
  private boolean paused = false;
  final private int mode = 0;
  private String mp3Path = null, totalScoreLogPath = null, wordScoreLogPath = null, pitchLogPath = null;
  MediaPlayer mediaPlayer = null;
  private LyricParser lyricParser = null;
  AudioRecorder ktvHelper = null;
  private Jni jni = null;
  PlayUISurfaceView view = null;
  PlayControl playbackListener = null;
  /**
   * Created only when setLogPaths receives three non-null paths; in record mode onAudioData and
   * updateScore append to them, so that call must come before start.
   */
  private ArrayList totalScoreList = null, wordScoreList = null, pitchList = null;
  /**
   * timeInvalid selects wall-clock timing for handsets on the SystemInfo.MODEL_EXCEPTION list;
   * recorderSynced is decided by start.
   */
  boolean recordMode = true, lyricsStarted = false, lyricsEnded = false, recorderSynced = false, timeInvalid = false, scrolling = false;
  private boolean wasScrolling = false;
  /**
   * Parallel arrays with one entry per lyric word: its start time and its note value, filled by
   * loadLyric and nulled by stop in record mode and by release.
   */
  long[] pitchTimes, pitchValues;
  private String[] wordNames;
  /**
   * Wall-clock start of playback, moved forward by each pause's length in resume, so now minus
   * startTime is play time without pauses.
   */
  long startTime = 0, lastPaintTime = 0, paintCost = 0;
  private long pauseTime = 0;
  final long interval = 10;
  /**
   * handler runs on the thread built in the constructor and carries scrollTask and pollTask.
   */
  Handler handler = null, timerHandler = new ProgressHandler(this);
  Runnable pollTask = new ViewRefreshTask(this);
  Runnable scrollTask = new PlayerPollTask(this);
  /**
   * currentIndex is the word last chosen for scoring; needScore stays true until a positive score
   * arrives for it.
   */
  private int currentIndex = 0;
  private int score;
  private boolean needScore = true;
  private int currentLineIndex = 0;

  // Returns the tone value of the word playing at the given time, or -1 when none is known.
  static short toneAt(KaraokePlayer player, long time) {
    // The range check includes both ends, so a time equal to the next word's start returns the
    // earlier word's value. Example: pitchTimes {0, 500} and pitchValues {60, 62} give 60 for time
    // 500, and time 600 fails the first range and matches the last entry, giving 62.
    if (player.pitchTimes != null) {
      int totalLines = player.pitchTimes.length;
      for (int i = 0; i < player.pitchTimes.length; i++) {
        if (i == totalLines - 1 && time >= player.pitchTimes[i]) {
          return (short) player.pitchValues[i];
        }
        if (time >= player.pitchTimes[i] && time <= player.pitchTimes[i + 1]) {
          return (short) player.pitchValues[i];
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * Picks the word whose span holds time and whose note value equals 128, or the last word once
   * its start has passed, and scores a word when that index changes.
   */
  final void updateScore(int time) {
    int index = -1;

    if (pitchTimes != null) {
      int totalLines = pitchTimes.length;
      for (int i = 0; i < pitchTimes.length; i++) {
        // Example: pitchTimes {0, 1000, 2000} and pitchValues {60, 128, 62} with time 1500 fail at
        // index 0, since 1500 is past 1000, and stop at index 1.
        if ((i == (totalLines - 1) && time >= pitchTimes[i]) || (time >= pitchTimes[i] && time <= pitchTimes[i + 1] && pitchValues[i] == 128)) {
          index = i;
          break;
        }
      }
    }

    currentLineIndex = index;
    // A time that matches no word leaves currentIndex and needScore as they were.
    if (currentLineIndex != -1 && currentIndex != currentLineIndex) {
      currentIndex = currentLineIndex;
      needScore = true;
    }

    // Index 0 is never scored. In record mode a zero from getScore leaves needScore set, so the
    // same word is asked for again on the next frame; without recording each new word shows 100
    // once.
    if (currentIndex > 0 && needScore) {
      if (recordMode) {
        char n = jni.getScore(currentIndex);
        if (n > 0) {
          needScore = false;
          score = n;
          view.setScoreLevel(score);
          wordScoreList.add(new Dimensions(time, score));
        }
      } else {
        needScore = false;
        view.setScoreLevel(100);
      }
    }
  }

  static void markLyricsStarted(KaraokePlayer player) {
    player.lyricsStarted = true;
  }

  static void markLyricsEnded(KaraokePlayer player) {
    player.lyricsEnded = true;
  }

  /**
   * Posts scrollTask once to the handler thread and makes the view's sound flag follow scrolling;
   * stopScroll removes any pending post.
   */
  private void startScroll() {
    scrolling = true;
    handler.post(scrollTask);

    if (view != null) {
      view.setSoundEnabled(scrolling);
    }
  }

  private void stopScroll() {
    scrolling = false;
    handler.removeCallbacks(scrollTask);

    if (view != null) {
      view.setSoundEnabled(scrolling);
    }
  }

  public final void setMark(int state) {
    if (view != null) {
      view.setMark(state);
    }
  }

  public final void setBackground(Bitmap bg) {
    view.setGradeBitmap(bg);
  }

  /**
   * In record mode this takes the shared AudioRecorder, registers this player as its frame reader
   * and creates the Jni object; otherwise ktvHelper and jni stay null.
   */
  public KaraokePlayer(boolean enableRecording, PlayUISurfaceView ktvView, int playMode) {
    lyricsStarted = false;
    lyricsEnded = false;
    recordMode = enableRecording;
    view = ktvView;
    view.updateOverlay(playMode);

    timeInvalid = SystemInfo.MODEL_EXCEPTION.contains(SystemInfo.getHandsetType().toLowerCase());

    if (recordMode) {
      ktvHelper = AudioRecorder.getInstance();
      ktvHelper.setFrameReader(this);
      jni = new Jni();
    }
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setWakeMode(MyApplication.getInstance(), PowerManager.FULL_WAKE_LOCK);
    }
    view.setVisibility(View.VISIBLE);

    // The handler thread is created only here, so once release quits its looper, later posts from
    // startScroll and play do not run.
    HandlerThread thread = new HandlerThread("myThread");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  private void prepareAndPlay() throws IOException {
    System.out.println("**********************mp3PathAndName:" + this.mp3Path);
    // reset returns the MediaPlayer to the idle state that setDataSource needs, which lets the
    // retry in start call this method a second time.
    mediaPlayer.reset();
    mediaPlayer.setDataSource(mp3Path);
    mediaPlayer.prepare();
    mediaPlayer.start();
    playing = true;
    paused = false;

    view.setPlaying(playing);
    // The view gets the duration in seconds and the listener in milliseconds.
    view.setProgress(mediaPlayer.getDuration() / 1000);
    playbackListener.onDuration(mediaPlayer.getDuration());
  }

  @Override
  public final void onAudioData(short[] rawData) {
    if (playing) {
      int time = 0;

      if (timeInvalid) {
        // Example: startTime 13000 and now 18000 give time 5000.
        time = (int) (System.currentTimeMillis() - startTime);
      } else {
        time = mediaPlayer.getCurrentPosition();
      }

      // value is the per-frame result of loading the buffer; it drives the grade level, the
      // listener and the total-score log.
      int value = jni.loadRecorderBuffer(rawData);
      short pitch = (short) jni.getTone();
      if (recordMode) {
        totalScoreList.add(new Dimensions(time, value));
        pitchList.add(new TypeWeight(time, pitch));
      }

      // Called on every frame so a word's score is requested as soon as its span begins.
      updateScore(time);
      view.setGradeLevel(value);
      playbackListener.onScore(value);
      view.setPitchOffset(pitch);
    }
  }

  public final void setPlaybackListener(PlayControl listener) {
    playbackListener = listener;
  }

  public final void setProgressListener(ProgressListener listener) {
    view.setProgressListener(listener);
  }

  public final void setControlListener(PlayControlListener listener) {
    view.setControlListener(listener);
  }

  public final void setRefreshListener(RefreshListener listener) {
    view.setPitchListener(listener);
  }

  public final boolean isPaused() {
    return this.paused;
  }

  public final void resetCurrentTime() {
    view.setCurrentTime(0);
  }

  public final void setPlayMode(int mode) {
    view.showEffect(mode, pitchTimes != null && pitchTimes.length > 0 ? pitchTimes[0] : 0);
  }

  public final void setMp3Path(String path) {
    mp3Path = path;
  }

  public final void setLogPaths(String totalScore, String wordScore, String pitch) {
    totalScoreLogPath = totalScore;
    wordScoreLogPath = wordScore;
    pitchLogPath = pitch;
    if (totalScoreLogPath != null && wordScoreLogPath != null && pitchLogPath != null) {
      totalScoreList = new ArrayList();
      wordScoreList = new ArrayList();
      pitchList = new ArrayList();
    }
  }

  /**
   * Flattens each line's word timings into parallel arrays. An empty path returns with no
   * change, and the file is read as GB2312. On any exception the timing arrays are nulled, so
   * start falls back to one-element arrays.
   */
  public final void loadLyric(String path) {
    try {
      if (path != null && path.length() <= 0) {
        return;
      }
      String lrcContentText = FileUtils.readTextFile(path, "GB2312");
      lyricParser = new LyricParser();
      lyricParser.parse(lrcContentText, LyricView.padding, PlayUISurfaceView.CONTENT_WIDTH);
      LyricSentence[] lines = lyricParser.getLines();
      // size is the word count over all lines, skipping lines without notes. Example: lines with 3
      // and 4 notes give size 7, and the second line is copied from offset 3.
      int size = 0;
      for (int i = 0; i < lines.length; i++) {
        if (lines[i].wordNotes != null) {
          size += lines[i].wordNotes.length;
        }
      }
      pitchTimes = new long[size];
      pitchValues = new long[size];
      wordNames = new String[size];
      int point = 0;
      for (int i = 0; i < lines.length; i++) {
        if (lines[i].wordNotes != null) {
          // pitchValues is filled from wordNotes, so the two arrays must keep the same length.
          System.arraycopy(lines[i].wordNotes, 0, pitchValues, point, lines[i].wordNotes.length);
          System.arraycopy(lines[i].wordStarts, 0, pitchTimes, point, lines[i].wordStarts.length);
          System.arraycopy(lines[i].words, 0, wordNames, point, lines[i].words.length);
          point += lines[i].wordNotes.length;
        }
      }
      if (pitchTimes != null && pitchValues != null) {
        // The last argument tells the view whether recording is off.
        view.setLyrics(lyricParser, pitchTimes, pitchValues, (!recordMode));
      }
    } catch (Exception e) {
      pitchTimes = null;
      pitchValues = null;
      e.printStackTrace();
    }
  }

  public final String getCurrentTime() {
    return view.getCurrentTime();
  }

  public final void setOutputPath(String path) {
    if (recordMode) {
      ktvHelper.setOutputPath(path);
    }
  }

  public final void setPlayState(int state) {
    view.setPlayState(state);
  }

  public final void setFeedbackMax(int max) {
    view.setFeedbackMax(max);
  }

  public final void setTitle(String title) {
    view.setTitle(title);
  }

  public final String getTotalTime() {
    return view.getTotalTime();
  }

  public final void showFeedback() {
    view.showFeedback();
  }

  public final void setFeedbackValue(int value) {
    view.setFeedbackValue(value);
  }

  public final void hideFeedback() {
    view.hideFeedback();
    if (!scrolling && view != null) {
      view.drawFrame();
    }
  }

  public final boolean isFeedbackShowing() {
    return view.isFeedbackShowing();
  }

  public final void showResult() {
    view.showResult();
  }

  public final boolean isResultShown() {
    return view.isResultShown();
  }

  public final void hideResult() {
    view.hideResult();
  }

  public final void releaseEffect() {
    view.releaseEffect();
  }

  /**
   * Pairs with suspendScroll: scrolling restarts if it was active when suspended, otherwise
   * pollTask is posted once.
   */
  public final void play() {
    view.resumeSurface();
    if (wasScrolling) {
      startScroll();
    } else {
      handler.post(pollTask);
    }
  }

  public final void suspendScroll() {
    wasScrolling = scrolling;
    stopScroll();
  }

  public final void start() {
    try {
      if (recordMode) {
        // Without loaded timings the tone parser gets one-element arrays of zeros.
        if (pitchTimes != null && pitchValues != null) {
          jni.initToneParser(pitchTimes, pitchValues);
        } else {
          long[] pitchTimes = new long[1];
          long[] pitchValues = new long[1];
          jni.initToneParser(pitchTimes, pitchValues);
        }
        ktvHelper.prepare(jni);
        ktvHelper.startRecording();
        // For that one handset type the recorder is marked written at once and recorderSynced is
        // true; on every other type it starts false.
        if ("UTV210".equals(SystemInfo.getHandsetType())) {
          recorderSynced = true;
          ktvHelper.markWritten();
        } else {
          recorderSynced = false;
        }
      }

      // An empty path skips playback but scrolling still starts; a null path still goes to
      // prepareAndPlay, and its failure is only logged because the retry needs a path.
      if (mp3Path == null || mp3Path.length() > 0) {
        try {
          prepareAndPlay();
        } catch (Exception e) {
          e.printStackTrace();
          try {
            // The retry renames the file with a .mp3 suffix, keeps the new path and tries once
            // more; a path already ending in .mp3 gets no retry.
            if (mp3Path != null && !mp3Path.endsWith(".mp3")) {
              FileUtils.renameFile(mp3Path, mp3Path + ".mp3");
              mp3Path = mp3Path + ".mp3";

              prepareAndPlay();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      // Taken after playback starts, so wall-clock timing in onAudioData counts from here.
      startTime = System.currentTimeMillis();
      startScroll();

      if (startPaused) {
        setMark(1);
        pause();
      }
    } catch (Exception e) {
      Log.e("KUROOK", "KSong push exception");
      e.printStackTrace();
    }
  }

  public final void stop() {
    stopScroll();

    // Only a playing session is stopped; a repeated call just stops scrolling again.
    if (playing) {
      playing = false;
      mediaPlayer.stop();
      if (ktvHelper != null) {
        ktvHelper.stopRecording();
        ktvHelper.writeHeader();
      }
      view.setPlaying(playing);

      // Logs are written before the recorder releases and the timing arrays are nulled, so a later
      // start without loadLyric falls back to one-element arrays.
      if (recordMode) {
        FileUtils.writeRecords(totalScoreLogPath, totalScoreList, false);
        FileUtils.writeRecords(wordScoreLogPath, wordScoreList, true);
        FileUtils.writeItems(pitchLogPath, pitchList);

        if (ktvHelper != null) {
          ktvHelper.releaseResources();
        }
        pitchTimes = null;
        pitchValues = null;
        if (lyricParser != null) {
          lyricParser.release();
        }
      }
    }
  }

  /**
   * playing stays true here, so calling stop after completion still stops the MediaPlayer and
   * writes the logs.
   */
  @Override
  public final void onCompletion(MediaPlayer mp) {
    stopScroll();
    playbackListener.onPlayComplete();
    view.drawFrame();
  }

  public final void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
      if (ktvHelper != null) {
        ktvHelper.pauseWriting();
      }
      stopScroll();
      // pauseTime keeps the first of repeated pause calls, so resume subtracts the whole paused
      // span. Example: started at 10000, paused at 15000 and resumed at 18000 moves startTime to
      // 13000.
      if (!paused) {
        pauseTime = System.currentTimeMillis();
      }
      paused = true;
      view.setPlaying(false);
    }
  }

  public final void resume() {
    mediaPlayer.start();
    paused = false;
    startTime += (System.currentTimeMillis() - pauseTime);
    view.setPlaying(true);

    startScroll();
  }

  /**
   * Does nothing once release has nulled mediaPlayer.
   */
  public final void reset() {
    if (mediaPlayer != null) {
      view.resetLyrics();
      view.updateProgress(0);
      view.drawFrame();
      view.drawFrame();
    }
  }

  public final boolean isPlaying() {
    return playing;
  }

  /**
   * Unlike stop, this writes no logs; it frees recorder, lyric and media resources and drops the
   * references.
   */
  public final void release() {
    stopScroll();
    handler.getLooper().quit();

    if (ktvHelper != null) {
      ktvHelper.releaseResources();
      ktvHelper = null;
    }
    pitchTimes = null;
    pitchValues = null;

    jni = null;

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

  public final void refresh() {
    view.startRenderThread();
  }

}
