/*
 * Pairs a favorite's stored fields and row id with extra film details and an online flag, as built
 * and posted by the favorite manager.
 */
package com.quamevan.player.download;

public class MyFavoriteDB
{
    public long mAutoId;
    public MyFavoriteBase mFavoriteBase;
    public FavoriteExternInfo mExternInfo;
    public  boolean mIsOnline = true;

    public static class FavoriteExternInfo
    {
        public String mYear;
        public String mCategory;
        public int mMaxStageCount;
        public String mActors;
        public String mRegion;
    }
}
