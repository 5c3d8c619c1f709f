/*
 * Binds favourite records from MyFavoriteDatasProvider to list rows and keeps a selection of row
 * positions for batch deletion. getView shows the check boxes only in select mode and posts event
 * 1511 on each toggle. The select-all and isAllSelected helpers work against the provider's row
 * count. getSelectedAutoIdList must be called before deleteAllSelected, because deleteAllSelected
 * removes the rows and empties the selection. A "new" marker shows when the newest episode number
 * exceeds the stored last-seen one.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows of MyFavoriteFragment, as PlayHistoryAdapter shows the history: poster, name, the newest
 * episode with a "new" tip when it is past the one last seen, and a check box in select mode.
 */
public class MyFavoriteAdapter extends BaseAdapter {
    private Context context;
    private MyFavoriteDatasProvider mDatas;
    /**
     * Turning this off hides the check boxes but leaves the selection list as it is.
     */
    private boolean mShowSelected = false;
    /**
     * Positions in the provider's current order, so a sortDatas call changes which records they
     * point at.
     */
    private ArrayList<Integer> mSelectedIndexList = new ArrayList<>();

    public MyFavoriteAdapter(Context cxt, MyFavoriteDatasProvider datas) {
        context = cxt;
        mDatas = datas;
    }

    public boolean isShowSelected() {
        return mShowSelected;
    }

    public void setShowSelected(boolean showSelected) {
        mShowSelected = showSelected;
    }

    public void addSelectedIndex(int index) {
        mSelectedIndexList.add(index);
    }

    public void removeSelectedIndex(int index) {
        // Integer.valueOf makes this remove by value; remove(int) would remove by index.
        mSelectedIndexList.remove(Integer.valueOf(index));
    }

    public boolean isSelectedIndex(int index) {
        return mSelectedIndexList.contains(index);
    }

    public boolean isAllSelected() {
        // Compares sizes only: 5 rows with 5 selected positions gives true, and 0 rows with
        // nothing selected also gives true.
        return getCount() == mSelectedIndexList.size();
    }

    public void clearSelectedIndex() {
        mSelectedIndexList.clear();
    }

    public void selectAllSelectedIndex() {
        // Clearing first means each position from 0 to count-1 appears exactly once.
        mSelectedIndexList.clear();
        for (int i = 0; i < mDatas.getCount(); i++) {
            mSelectedIndexList.add(i);
        }
    }

    public void sortDatas() {
        mDatas.sortDatas();
    }

    public int deleteAllSelected() {
        // The count is read before the list is emptied, so the caller learns how many rows went.
        int count = mSelectedIndexList.size();
        // The provider deletes the rows at these positions.
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return count;
    }

    /** One delete request per selected row, built before the rows are deleted. */
    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList() {
        ArrayList<DownloadDatasBase.TaskRequestDelete> list = new ArrayList<>();
        // Each request carries the record's auto id, 0, the init URL, film auto id, play stage id
        // and name, with null in the last slot.
        for (int index : mSelectedIndexList) {
            MyFavoriteDB fav = mDatas.getRowData(index);
            list.add(new DownloadDatasBase.TaskRequestDelete(fav.mAutoId, 0, fav.mFavoriteBase.mInitUrl,
                    fav.mFavoriteBase.mFilmAutoId, fav.mFavoriteBase.mPlayStageId, fav.mFavoriteBase.mName, null));
        }
        return list;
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
        // The position doubles as the id, so ids shift after a delete or sort.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused; every field below is reset on each call so nothing from its
        // previous row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myfavorite, parent, false);
        }
        MyFavoriteDB item = mDatas.getRowData(position);
        final CheckBox box = (CheckBox) convertView.findViewById(R.id.chk_radio_selected);
        box.setVisibility(mShowSelected ? View.VISIBLE : View.GONE);
        box.setChecked(isSelectedIndex(position));
        // A new listener per bind captures this position and replaces the one left by the view's
        // earlier row.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked is the new
                // state.
                if (box.isChecked()) {
                    addSelectedIndex(position);
                } else {
                    removeSelectedIndex(position);
                }
                // Event 1511 with no data tells listeners the selection changed.
                EventBus.getDefault().post(new DownloadTaskEvent(1511, null));
            }
        });
        GlideUtils.load(context, item.mFavoriteBase.mImageUrl, (ImageView) convertView.findViewById(R.id.img_movie),
                R.mipmap.ic_video_place_holder);
        ((TextView) convertView.findViewById(R.id.txt_moviename)).setText(item.mIsOnline ? item.mFavoriteBase.mName
                : item.mFavoriteBase.mName + "(已下架)");
        // Missing extern info counts as 0, which hides both the "update to" text and the new
        // marker.
        int maxStage = item.mExternInfo == null ? 0 : item.mExternInfo.mMaxStageCount;
        ((TextView) convertView.findViewById(R.id.txt_stage_info)).setText(maxStage > 0
                ? context.getString(R.string.favorite_update_to, maxStage) : "");
        Long seen = item.mFavoriteBase.mStageIndex;
        // With maxStage 12 and last seen 10 the marker shows; a null last-seen value or 10 against
        // 10 hides it. The null check comes before the Long is unboxed for the comparison.
        convertView.findViewById(R.id.txt_new_stage).setVisibility(seen != null && maxStage > seen ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
