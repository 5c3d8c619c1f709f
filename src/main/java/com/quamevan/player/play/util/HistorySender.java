/*
 * Records playback progress on a timer. start disposes any earlier timer and subscribes to an
 * RxJava interval that fires every 5000 ms, first after 5000 ms, observed on the io scheduler. On
 * each tick, if not stopped and the player is playing with a positive position and duration, it
 * sends a history record through PlayHistoryUtil and caches the position and duration on the
 * PlayerOperator. stop sets the flag and disposes the timer, and errors are dropped by an empty
 * consumer.
 */
package com.quamevan.player.play.util;

import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class HistorySender {
    private PlayerOperator  playerOperator;
    private PlayVideoEvent  playVideoEvent;
    private Disposable      disposable;
    private boolean         isStop = false;

    public HistorySender(PlayerOperator playerOperator, PlayVideoEvent playVideoEvent) {
        this.playerOperator = playerOperator;
        this.playVideoEvent = playVideoEvent;
    }

    public PlayerOperator getPlayerOperator() {
        return playerOperator;
    }

    public void setPlayerOperator(PlayerOperator playerOperator) {
        this.playerOperator = playerOperator;
    }

    public PlayVideoEvent getPlayVideoEvent() {
        return playVideoEvent;
    }

    public void setPlayVideoEvent(PlayVideoEvent playVideoEvent) {
        this.playVideoEvent = playVideoEvent;
    }

    /**
     * When position is above 0 and the player reports itself initialized, each tick also sends a
     * second record with that fixed position.
     */
    public void start(final int position) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Cleared so that a start after stop resumes sending.
        isStop = false;
        playerOperator.getDuration();
        disposable = Observable.interval(5000L, 5000L, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // The flag is checked as well as disposal, so a tick delivered around a stop call
                // sends nothing.
                if (!isStop() && playerOperator.isPlaying()) {
                    long duration = playerOperator.getDuration();
                    int currentPos = playerOperator.getCurrentPosition();
                    // A position or duration of 0 or less skips the tick, and nothing is cached.
                    if (currentPos <= 0 || duration <= 0) {
                        return;
                    }

                    //发送历史纪录
                    PlayHistoryUtil.sendPlayHistory(currentPos, playVideoEvent, duration);
                    if (position > 0 && playerOperator.initializedPlayer()) {
                        //发送历史纪录
                        PlayHistoryUtil.sendPlayHistory(position, playVideoEvent, duration);
                    }
                    // Cached only after a record has been sent, so the operator keeps the last
                    // values that passed the checks.
                    playerOperator.setCachedCurrentPos(currentPos);
                    playerOperator.setCachedDuration(duration);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    private boolean isStop() {
        return isStop;
    }

    public void stop() {
        isStop = true;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
