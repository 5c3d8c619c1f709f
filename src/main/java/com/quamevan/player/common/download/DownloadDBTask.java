/*
 * Mutable record wrapping a DownloadTaskBase with two times and an id; new records start with
 * mIsPlayed false and mIsOnline true.
 */
package com.quamevan.player.common.download;

public class DownloadDBTask {
    public DownloadTaskBase mTaskBase;
    public long mCreateTime;
    public long mFinishedTime;
    public long mAutoId;
    public boolean mIsPlayed = false;
    public boolean mIsOnline = true;
}
