/*
 * Keeps an in-memory list of favorites, ordered newest first by create time, for row-based access.
 * Every public read or write except sortDatas and findDataByAutoId takes lockTask. Each add and
 * remove re-sorts, so row numbers follow the create-time order.
 */
package com.quamevan.player.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyFavoriteDatasProvider
{
    private List<MyFavoriteDB> mDatas = new ArrayList<MyFavoriteDB>();
    private Lock lockTask = new ReentrantLock();

    /**
     * Matches on the film auto id in mFavoriteBase, not on mAutoId. It takes no lock of its own,
     * so addData calls it while holding lockTask.
     */
    protected boolean isExist(long autoID)
    {
        boolean exist = false;
        for(int i =0;i<mDatas.size();i++)
        {
            if(mDatas.get(i).mFavoriteBase.mFilmAutoId==autoID)
            {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * A film auto id that is already present is ignored, so the first entry added for a film
     * stays.
     */
    public void addData(MyFavoriteDB data)
    {
        lockTask.lock();
        try {
            if(!isExist(data.mFavoriteBase.mFilmAutoId))
            {
                mDatas.add(data);
                sortDatas();
            }
        }
        finally {
            lockTask.unlock();
        }
    }

    public void sortDatas()
    {
        Collections.sort(mDatas, new SortByCreateTime());
    }

    /**
     * taskID is matched against mAutoId, the record's row key; an unknown id changes nothing.
     */
    public void removeData(long taskID)
    {
        lockTask.lock();
        try {
            int index = findDataByAutoId(taskID);
            if(index>-1)
            {
                mDatas.remove(index);
                sortDatas();
            }
        }
        finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns the first index whose mAutoId equals taskID, or -1. It takes no lock of its own, so
     * removeData calls it while holding lockTask.
     */
    public int findDataByAutoId(long taskID)
    {
        int index = -1;
        for(int i = 0 ;i<mDatas.size();i++)
        {
            if(mDatas.get(i).mAutoId==taskID)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public int findDataByUrl(String url)
    {
        int index = -1;
        lockTask.lock();
        try {
            for(int i = 0 ;i<mDatas.size();i++)
            {
                // Each entry's mInitUrl must be non-null, since equals is called on it.
                if(mDatas.get(i).mFavoriteBase.mInitUrl.equals(url))
                {
                    index = i;
                    break;
                }
            }
        }
        finally {
            lockTask.unlock();
        }
        return index;
    }

    public MyFavoriteDB getRowData(int row)
    {
        lockTask.lock();
        try
        {
            MyFavoriteDB data = null;
            do
            {
                // Rows out of range, whether negative or past the end, yield null.
                if((row<0)||(row>=mDatas.size()))
                {
                    break;
                }
                data = mDatas.get(row);
            }while (false);
            lockTask.unlock();
            return data;
        }catch (Throwable e)
        {

        }
        lockTask.unlock();
        return null;
    }

    public void deleteData(ArrayList<Integer> indexList)
    {
        lockTask.lock();
        try
        {
            // The caller's list is sorted in place. Removing from the highest index down keeps the
            // lower indexes valid: [3, 1] sorts to [1, 3], then 3 is removed, then 1. j is an int,
            // so remove works by position, not by value.
            Collections.sort(indexList);
            for(int i=indexList.size()-1;i>=0;i--)
            {
                int j = indexList.get(i);
                mDatas.remove(j);
            }
            sortDatas();
        }
        finally {
            lockTask.unlock();
        }
    }

    public int getCount()
    {
        lockTask.lock();
        try
        {
            int count = mDatas.size();
            lockTask.unlock();
            return count;
        }catch (Throwable e)
        {

        }
        lockTask.unlock();
        return 0;
    }

    public void clearAll()
    {
        lockTask.lock();
        try
        {
            mDatas.clear();
        }
        finally
        {
            lockTask.unlock();;
        }
    }

    /**
     * Orders by create time, descending, so newer favorites come first. Each entry needs a
     * non-null mCreateTime because it is unboxed to long.
     */
    class SortByCreateTime implements Comparator
    {

        @Override
        public int compare(Object lhs, Object rhs)
        {
            long v1,v2;
            MyFavoriteDB t1 = (MyFavoriteDB)lhs;
            MyFavoriteDB t2 = (MyFavoriteDB)rhs;
            v1 = t1.mFavoriteBase.mCreateTime;
            v2 = t2.mFavoriteBase.mCreateTime;

            if(v1<v2)
            {
                return 1;
            }
            if(v1>v2)
            {
                return -1;
            }
            return 0;
        }
    }
}
