/*
 * Fills a ListView with download rows in one of two modes fixed at construction: downloading,
 * where every row uses one layout, or downloaded, where a row is either a single item or a group
 * and each kind has its own layout and holder. Row data come from the DownloadDatasProvider, and
 * selection is kept in the base class's mSelectedIndexList as row positions, locked on context.
 * The selection methods turn those positions into counts, an unplayed flag or delete requests.
 * updataView refreshes one visible row in place instead of redrawing the whole list.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;

import java.util.ArrayList;

public class DownloadHistoryAdapter extends DownloadHistoryBaseAdapter {

    private Handler mMsgReceiver = null;
    /**
     * Selects the layout used by getView and the kinds of rows that getSelectedAutoIdList turns
     * into delete requests.
     */
    private boolean mIsDownloading = true;
    private FragmentManager mFragmentMgr  = null;

    public DownloadHistoryAdapter(Context context,
                                  DownloadDatasProvider objs, final Handler msgReceiver,
                                  boolean isDownloading, FragmentManager fragmentMgr) {
        this.context = context;
        mDatas = objs;
        mMsgReceiver = msgReceiver;
        mIsDownloading = isDownloading;
        mFragmentMgr = fragmentMgr;
    }

    /**
     * Reads the size under the context lock that every other selection method also takes.
     */
    public int getSelectedCount()
    {
        int n = 0;
        synchronized (context)
        {
            n = mSelectedIndexList.size();
        }

        return n;
    }

    /**
     * Compares counts only, so with zero rows and nothing selected this returns true, as
     * isAllCancel also does.
     */
    public boolean isAllSelected()
    {
        int nMyCount = getCount();
        int nCnt = getSelectedCount();

        if (nMyCount == nCnt)
            return true;
        return false;
    }

    public boolean isAllCancel() {
        int nCnt = getSelectedCount();
        if (nCnt == 0)
            return true;
        return false;
    }

    public void    clearSelectedIndex()
    {
        synchronized (context)
        {
            mSelectedIndexList.clear();
        }
    }

    /**
     * Replaces any earlier selection with every position from 0 to the provider's count minus one.
     */
    public void    selectAllSelectedIndex()
    {
        synchronized (context)
        {
            mSelectedIndexList.clear();
            int nCnt = mDatas.getCount();
            for (int i=0; i<nCnt; i++)
                mSelectedIndexList.add(i);
        }
    }

    /**
     * Returns the number of positions selected before deletion. The provider receives the position
     * list, and the selection is cleared afterwards.
     */
    public int deleteAllSelected()
    {
        int nCnt = mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();

        return nCnt;

    }

    /**
     * Redraws the list only when the provider reports that a waiting state actually changed.
     */
    public void updateWaittingState(ArrayList<Long> mWaittingList) {
        boolean bIsChanged = mDatas.updateWaittingState(mWaittingList);
        if (bIsChanged)
            notifyDataSetChanged();
    }


    /**
     * Downloading mode emits one request per selected single-item row. Downloaded mode expands a
     * group into one request per non-null item, so a selected group of 3 items plus one single row
     * gives 4 requests.
     */
    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList()
    {
        synchronized (context)
        {
            ArrayList<DownloadDatasBase.TaskRequestDelete> delList = new ArrayList<DownloadDatasBase.TaskRequestDelete>();
            for (int i=0; i<mSelectedIndexList.size(); i++)
            {
                int nPos = mSelectedIndexList.get(i);
                DownloadDatasBase.TaskShowUIInfoBase rowData = mDatas.getRowData(nPos);
                if (mIsDownloading)
                {
                    if (rowData instanceof DownloadDatasBase.TaskShowUIInfo)
                        delList.add(new DownloadDatasBase.TaskRequestDelete((DownloadDatasBase.TaskShowUIInfo)rowData));
                }
                else
                {
                    if (rowData instanceof DownloadDatasBase.TaskShowUIGroup)
                    {
                        DownloadDatasBase.TaskShowUIGroup obj = (DownloadDatasBase.TaskShowUIGroup) rowData;
                        for (int j=0; j<obj.getCount(); j++)
                        {
                            DownloadDatasBase.TaskShowUIGroupItem item = obj.getItem(j);
                            if (item != null)
                                delList.add(new DownloadDatasBase.TaskRequestDelete(item));
                        }
                    }
                    else if (rowData instanceof DownloadDatasBase.TaskShowUIInfo)
                    {
                        DownloadDatasBase.TaskShowUIInfo obj = (DownloadDatasBase.TaskShowUIInfo)rowData;
                        delList.add(new DownloadDatasBase.TaskRequestDelete(obj));
                    }
                }
            }
            return delList;
        }
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getRowData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * In downloading mode a recycled view is reused without checking its tag, and its holder is
     * reinitialised for the new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
         boolean isGroup = false;

        if (mIsDownloading)
        {
            if (convertView == null)
            {
                rowView = LayoutInflater.from(context).inflate(R.layout.item_downloading, null);
                ViewDownloadingHolder holder = new ViewDownloadingHolder(rowView, position, mDatas.getRowData(position));
                rowView.setTag(holder);
            }
            else
            {
                rowView = convertView;
                ViewDownloadingHolder holder = (ViewDownloadingHolder) rowView.getTag();
                holder.init(rowView, position, mDatas.getRowData(position));
            }
        }
        else
        {
            DownloadDatasBase.TaskShowUIInfoBase obj = mDatas.getRowData(position);
            if (obj instanceof DownloadDatasBase.TaskShowUIGroup)
                isGroup = true;

            // A recycled downloaded row is reused only when its holder kind matches the row kind.
            // For example, a recycled group view asked to show a single item is replaced with a
            // newly inflated single-item view.
            if (convertView == null || convertView.getTag() == null)
            {

                rowView = newHolder(isGroup, position, obj);
            }
            else
            {
                rowView = convertView;
                ViewdownloadHolder hd = (ViewdownloadHolder) rowView.getTag();
                LogUtil.d("DownloadHistoryAdapter->getView: getTag() , class = ", hd.getClass(), ", pos=", position, ", getRowData = ", obj);
                if ((hd instanceof ViewDownloadedHolder) && (obj instanceof DownloadDatasBase.TaskShowUIInfo))
                {
                    hd.init(rowView, position, obj);
                }
                else if (hd instanceof ViewDownloadedGroupHolder && obj instanceof DownloadDatasBase.TaskShowUIGroup)
                {
                    hd.init(rowView, position, obj);
                }
                else {
                    rowView = newHolder(isGroup, position, obj);
                }
            }
        }

        return rowView;
    }

    /**
     * Works as a flag rather than a count: it returns 1 as soon as any selected row is unplayed,
     * and 0 otherwise or when nothing is selected.
     */
    public int getUnplayedCount() {
        int nCnt = 0;
        synchronized (context)
        {
            for (int i=0; i<mSelectedIndexList.size(); i++)
            {
                int nPos = mSelectedIndexList.get(i);
                DownloadDatasBase.TaskShowUIInfoBase obj = mDatas.getRowData(nPos);
                if (isUnplayed(obj))
                {
                    nCnt = 1;
                    break;
                }
            }
        }

        return nCnt;
    }

    /**
     * Inflates the single or group layout and stores the matching holder as the view's tag, which
     * getView later checks when views are recycled.
     */
    public View newHolder(boolean isGroup, int position, DownloadDatasBase.TaskShowUIInfoBase rowObj)
    {
        View rowView = null;
        if (!isGroup)
        {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_downloaded, null);
            ViewDownloadedHolder holder = new ViewDownloadedHolder(rowView, position, rowObj);
            rowView.setTag(holder);

            LogUtil.d("DownloadHistoryAdapter->newView : new holder class = ", holder.getClass(), ", pos=", position, ", getRowData = ", rowObj);
        }
        else
        {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_downloaded_group, null);
            ViewDownloadedGroupHolder holder = new ViewDownloadedGroupHolder(rowView, position, rowObj);
            rowView.setTag(holder);
            LogUtil.d("DownloadHistoryAdapter->newView: new holder , class = ", holder.getClass(), ", pos=", position, ", getRowData = ", rowObj);
        }

        return rowView;
    }

    /**
     * Any row that is not a single item is cast to a group, and a group counts as unplayed when at
     * least one of its items is unplayed.
     */
    public boolean isUnplayed(DownloadDatasBase.TaskShowUIInfoBase obj) {
        if (obj instanceof DownloadDatasBase.TaskShowUIInfo)
        {
            DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) obj;
            return (!info.mIsPlayed);
        }
        else
        {
            DownloadDatasBase.TaskShowUIGroup group = (DownloadDatasBase.TaskShowUIGroup)obj;
            int nCnt = group.getUnplayCount();
            return (nCnt > 0);
        }
    }

    /**
     * Rows outside the visible range are left alone. A visible row's child index is its position
     * minus the first visible position, for example position 12 with first visible 10 gives child
     * 2.
     */
    public void updataView(int position, ListView mylistview)
    {
        int visiblePosition = mylistview.getFirstVisiblePosition();
        int lastPosition = mylistview.getLastVisiblePosition();

        if ((position < visiblePosition) || (position > lastPosition))
        {

        }
        else
        {
            View view = mylistview.getChildAt(position - visiblePosition);
            ViewdownloadHolder holder = (ViewdownloadHolder) view.getTag();
            holder.init(view, position, mDatas.getRowData(position));
            holder.invalidate();
            view.invalidate();
        }
    }

}
