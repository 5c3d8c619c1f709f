/*
 * Holds a set of guid strings without duplicates, stored in a list. Lookup, add and remove each
 * scan the list linearly while holding this instance's monitor, so they can be called from several
 * threads.
 */
package com.quamevan.player.common.download;

import java.util.ArrayList;

public class DownloadSpaceNotifyManager {
    public ArrayList<String> mDatas = new ArrayList<String>();

    /**
     * Caller must hold the monitor. Returns the index of the first equal entry, or -1 when absent.
     */
    private int findNotify(String guid)
    {
        int ret = -1;
        for( int i = 0; i < mDatas.size(); i++ )
        {
            if( mDatas.get(i).equals(guid) )
            {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public boolean isExist(String guid)
    {
        synchronized (this)
        {
            if( findNotify(guid) >= 0 )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false and leaves the list unchanged when the guid is already present.
     */
    public boolean addNotify(String guid)
    {
        synchronized (this) {
            if (findNotify(guid) < 0) {
                mDatas.add(guid);
                return true;
            }
        }
        return false;
    }

    public boolean removeNotify(String guid)
    {
        synchronized (this) {
            int pos = findNotify(guid);
            if( pos >= 0 )
            {
                mDatas.remove(pos);
                return true;
            }
        }
        return false;
    }
}
