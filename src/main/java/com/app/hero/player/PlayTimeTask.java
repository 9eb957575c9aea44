/*
 * Runs one frame of SongPlayer's playback loop on the player's handler thread and reschedules
 * itself while playing is true. Each tick takes the music time from the MediaPlayer position or,
 * when timeInvalid is set, from the wall clock measured from playStartTime plus seekOffset. When
 * the player is prepared, it looks up the current pitch, segment score and line score in the
 * tables loaded by SongPlayer.load and passes them to the view. It then reports the time, updates
 * progress, draws and posts the next tick about frameDelay ms later.
 */
package com.app.hero.player;

final class PlayTimeTask implements Runnable {

    private SongPlayer player;

    PlayTimeTask(SongPlayer player) {
        this.player = player;
    }

    public final void run() {
        try {
            if (player.playing) {
                // Debug output: media position drift since the previous tick, and time since the
                // previous frame began.
                System.out.println("****************player diff:" + ((player.mediaPlayer.getCurrentPosition() - player.position)) + ",paint diff:" + (System.currentTimeMillis() - player.lastPaintTime));
                // Start of this tick's timing; paintCost is measured from here.
                player.lastPaintTime = System.currentTimeMillis();

                int musicTime = 0;
                if (player.timeInvalid) {
                    // Wall-clock time: playStartTime 10000, now 15000 and seekOffset 3000 give
                    // 8000 ms. resume moves playStartTime forward by the paused span, so pauses
                    // are not counted.
                    musicTime = (int) (System.currentTimeMillis() - player.playStartTime + player.seekOffset);
                } else {
                    musicTime = player.mediaPlayer.getCurrentPosition();
                }
                player.position = musicTime;
                System.out.println("***********************musictime:" + musicTime + ",play:" + player.mediaPlayer.getCurrentPosition());
                int totalScore = 0;
                int wordScore = -1;
                int pitch = 0;

                // Tables that load left null keep their counts at 0, so these loops then do
                // nothing.
                if (player.prepared) {
                    int index = 0;
                    // find type weight
                    while (index < player.timingCount && musicTime >= player.timings[index].getTime()) {
                        if (index == player.timingCount - 1) {
                            pitch = player.timings[index].getPitch();
                            break;
                        }
                        if (musicTime >= player.timings[index].getTime() && musicTime < player.timings[index + 1].getTime()) {
                            pitch = player.timings[index].getPitch();
                            break;
                        }
                        index++;
                    }

                    // wordScore stays -1 unless the current segment differs from segmentIndex,
                    // so setScoreLevel fires once per segment entered.
                    for (int i = 0; i < player.segmentCount; i++) {
                        if (musicTime < player.segments[i].getTime()) {
                            break;
                        }
                        if (i == player.segmentCount - 1) {
                            // The last segment is reported only once, since segmentIndex already
                            // equals its index afterwards.
                            if (player.segmentIndex == player.segmentCount - 1) {
                                break;
                            }

                            player.segmentIndex = i;
                            wordScore = player.segments[i].getValue();
                            break;
                        }
                        if ((musicTime >= player.segments[i].getTime()) && musicTime < player.segments[i + 1].getTime()) {
                            if (player.segmentIndex != i) {
                                player.segmentIndex = i;
                                wordScore = player.segments[i].getValue();
                                break;
                            }
                        }
                    }

                    // Same start-time lookup for lines; totalScore stays 0 before the first line
                    // starts.
                    for (int i = 0; i < player.lineCount; i++) {
                        if (musicTime < player.lines[i].getTime()) {
                            break;
                        }
                        if (i == player.lineCount - 1) {
                            totalScore = player.lines[i].getValue();
                            break;
                        }
                        if ((musicTime >= player.lines[i].getTime()) && musicTime < player.lines[i + 1].getTime()) {
                            totalScore = player.lines[i].getValue();
                            break;
                        }
                    }

                    // A negative wordScore means no new segment was entered this tick.
                    if (wordScore >= 0) {
                        player.view.setScoreLevel(wordScore);
                    }
                    player.view.setPitchOffset(pitch);
                    player.view.setGradeLevel(totalScore);
                }
                // completionListener must be set before updates start.
                player.completionListener.onTimeUpdate(musicTime);
                // Whole seconds, truncated: 2999 ms shows as 2.
                player.view.setCurrentTime(musicTime / 1000);
                int currentPos = 0;
                // The clock is read again here, so on the wall-clock path the progress value can
                // be slightly later than musicTime.
                if (player.timeInvalid) {
                    currentPos = (int) (System.currentTimeMillis() - player.playStartTime + player.seekOffset);
                } else {
                    currentPos = player.mediaPlayer.getCurrentPosition();
                }
                player.view.updateProgress(currentPos);
                player.view.drawFrame();
                player.paintCost = System.currentTimeMillis() - player.lastPaintTime;
                if (player.playing) {
                    // Aims for frameDelay between frame starts: a 12 ms tick is followed by an 18
                    // ms delay. A tick measured at 0 ms, or at frameDelay or more, posts the next
                    // one at once.
                    if (player.paintCost > 0 && player.frameDelay - player.paintCost > 0) {
                        player.handler.postDelayed(player.updateTask, player.frameDelay - player.paintCost);
                    } else {
                        player.handler.post(player.updateTask);
                    }
                }
            }
        } catch (Exception e) {
            // An exception skips the repost, so ticks stop until startUpdates posts the task
            // again.
            e.printStackTrace();
        }
    }
}
