/*
 * Pairs a play-history entry with its row id, an online flag that defaults to true, and play
 * timing values.
 */
package com.quamevan.player.paly.download_base;

public class PlayHistoryDB {
    public PlayHistoryBase mHistoryBase;
    public long mAutoId;
    public boolean mIsOnline;

    public long play_time;
    public long play_seconds = 0;

    public PlayHistoryDB() {
        mIsOnline = true;
    }
}
