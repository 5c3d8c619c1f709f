/*
 * Keeps the in-memory play history list, sorted newest play time first, behind one ReentrantLock.
 * addData skips entries that already match by film and stage. The add, remove and bulk delete
 * paths each re-sort the list after changing it, and getRowData and getCount read it under the
 * same lock. The positions that getCount and getRowData expose are the ones deleteData later
 * takes, so they are valid only until the next change.
 */
package com.quamevan.player.download;

import com.quamevan.player.paly.download_base.PlayHistoryDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayHistoryDatasProvider {
    /**
     * Re-sorted after every add, remove and bulk delete; clearAll just empties it.
     */
    private List<PlayHistoryDB> mDatas = new ArrayList();
    private Lock lockTask = new ReentrantLock();

    /**
     * Orders by play_time descending and returns 1 when the first entry is earlier. For example,
     * times 100 and 200 sort as 200, 100. Equal times compare as 0 and keep their relative order
     * because Collections.sort is stable.
     */
    class SortByPlayTime implements Comparator {
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            PlayHistoryDB p1 = (PlayHistoryDB) object1; // 强制转换
            PlayHistoryDB p2 = (PlayHistoryDB) object2;
            if (p1.play_time == p2.play_time) {
                return 0;
            }
            if (p1.play_time < p2.play_time) {// 是否添加倒序
                return 1;
            }
            return -1;
        }
    }

    /**
     * With a positive stageId, an entry must match both film and stage id. Otherwise any entry of
     * the same film matches, so a film-level entry is skipped if any episode of that film is
     * already present. It takes no lock itself; addData calls it while holding the lock.
     */
    protected boolean isExist(long fileId, long stageId) {
        boolean isExist = false;
        for (int i = 0; i < mDatas.size(); i++) {
            PlayHistoryDB item = mDatas.get(i);
            if (stageId > 0) {
                if (item.mHistoryBase.mFilmAutoId == fileId && item.mHistoryBase.mFilm_stage_id == stageId) {
                    isExist = true;
                    break;
                }
            } else {
                if (item.mHistoryBase.mFilmAutoId == fileId) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    public void addData(PlayHistoryDB row_db) {
        lockTask.lock();
        try {
            if (!isExist(row_db.mHistoryBase.mFilmAutoId, row_db.mHistoryBase.mFilm_stage_id)) {
                mDatas.add(row_db);
                sortDatas();
            }

        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Takes no lock of its own; the mutators call it while holding lockTask, which is reentrant,
     * and the adapter calls it directly.
     */
    public void sortDatas() {
        Collections.sort(mDatas, new SortByPlayTime());
    }

    public void removeData(long autoId) {
        lockTask.lock();
        try {
            int nPos = findDataByAutoId(autoId);
            // An unknown id yields -1 and leaves the list unchanged.
            if (nPos > -1) {
                mDatas.remove(nPos);

                sortDatas();
            }
        } finally {
            lockTask.unlock();
        }

    }

    /**
     * Returns the first index whose auto id matches, or -1; it takes no lock itself.
     */
    public int findDataByAutoId(long autoId) {
        int nPos = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            PlayHistoryDB dbRow = mDatas.get(i);
            if (dbRow.mAutoId == autoId) {
                nPos = i;
                break;
            }
        }
        return nPos;
    }

    /**
     * Returns the first index whose stored download url equals the argument, or -1; it takes no
     * lock itself.
     */
    public int findDataByUrl(String url) {
        int nPos = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            PlayHistoryDB dbRow = mDatas.get(i);
            if (dbRow.mHistoryBase.mDownload_url.equals(url)) {
                nPos = i;
                break;
            }
        }
        return nPos;
    }

    public PlayHistoryDB getRowData(int position) {
        lockTask.lock();
        PlayHistoryDB dbRow = null;
        try {
            // Out-of-range positions give null instead of throwing, e.g. position 5 on a five-row
            // list.
            if (position >= 0 && position < mDatas.size()) {
                dbRow = mDatas.get(position);
            }
        }catch(Throwable e){
            return dbRow;
        }finally {
            lockTask.unlock();
        }
        return dbRow;
    }

    public void deleteData(ArrayList<Integer> positions) {
        lockTask.lock();
        try {
            // Sorts the caller's list in place, then removes from the highest position down so
            // earlier removals don't shift the ones still to go. For example, [3, 1] becomes [1,
            // 3] and index 3 is removed before index 1. The int variable selects remove(int),
            // which removes by index rather than by value.
            Collections.sort(positions);
            for (int j = positions.size()-1; j>= 0; j--) {
                int i = positions.get(j);
                mDatas.remove(i);
            }
            sortDatas();
        } finally {
            lockTask.unlock();
        }
    }

    public int getCount() {
        // Reads the size under the same lock the mutators hold, so it never sees a list that is
        // partway through a change.
        lockTask.lock();
        int nCount = 0;
        try {
            nCount = mDatas.size();
        }catch(Throwable e){
            return nCount;
        }finally {
            lockTask.unlock();
        }
        return nCount;
    }

    public void clearAll() {
        lockTask.lock();
        try {
            mDatas.clear();
        } finally {
            lockTask.unlock();
        }
    }

}
