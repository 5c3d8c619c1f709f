/*
 * Shows play history rows in a list and tracks which rows the user has ticked for deletion. Row
 * data comes from a PlayHistoryDatasProvider, and getView binds each row through a
 * ViewMyFavoriteHolder kept in the view's tag. The holder reads the adapter's selection-mode flag
 * and selection list. Ticked rows are stored as list positions, and the checkbox listener posts a
 * bus event after each change. Callers switch the checkbox column on with setShowSelected and
 * refresh the list; deleteAllSelected hands the stored positions to the provider and empties the
 * selection.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.PlayHistoryDB;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PlayHistoryAdapter extends BaseAdapter {
    private Context context;
    private PlayHistoryDatasProvider mDatas;
    private boolean mShowSelected = false;
    /**
     * Positions of ticked rows, not ids, kept in the order they were ticked; each points at
     * whatever row sits at that position in the provider, so they are only meaningful until the
     * provider's list changes.
     */
    private ArrayList<Integer> mSelectedIndexList = new ArrayList<>();

    public PlayHistoryAdapter(Context cxt, PlayHistoryDatasProvider datas) {
        super();
        context = cxt;
        mDatas = datas;

    }

    public Context getContext() {
        return context;
    }

    public boolean isShowSelected() {
        return mShowSelected;
    }

    public void setShowSelected(boolean showSelecteed) {
        mShowSelected = showSelecteed;
    }

    /**
     * No duplicate check here; the checkbox handler only adds when the box becomes checked.
     */
    public void addSelectedIndex(int index) {
        // The context object serves as the monitor for the selection methods here, shared between
        // the row click handler and the adapter's callers.
        synchronized (context) {
            mSelectedIndexList.add(Integer.valueOf(index));
        }
    }

    public void removeSelectedIndex(int index) {
        synchronized (context) {
            // Removes only the first matching entry; the stored Integer is unboxed for the
            // comparison, so equal values match.
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                if (index == mSelectedIndexList.get(i)) {
                    mSelectedIndexList.remove(i);
                    break;
                }
            }
        }
    }

    public int getSelectedCount() {
        synchronized (context) {
            return mSelectedIndexList.size();
        }
    }

    /**
     * Compares sizes only, so it is true whenever as many positions are stored as there are rows,
     * including an empty list with nothing selected.
     */
    public boolean isAllSelected() {
        boolean res = false;
        if(getCount() == getSelectedCount()) {
            res = true;
        }
        return res;
    }

    public boolean isSelectedIndex(int index) {
        boolean res = false;
        synchronized (context) {
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                if (index == mSelectedIndexList.get(i)) {
                    res = true;
                    break;
                }
            }
            return res;
        }
    }

    public void clearSelectedIndex() {
        synchronized (context) {
            mSelectedIndexList.clear();
        }
    }

    public void selectAllSelectedIndex() {
        synchronized (context) {
            // Clears first so repeated calls don't duplicate entries, then stores 0 to count-1,
            // e.g. positions 0, 1 and 2 for three rows.
            mSelectedIndexList.clear();
            for (int i = 0; i < mDatas.getCount(); i++) {
                mSelectedIndexList.add(Integer.valueOf(i));
            }
        }

    }

    /**
     * Returns how many positions were passed to the provider for deletion; the selection is
     * emptied afterwards because the remaining rows have shifted to new positions.
     */
    public int deleteAllSelected() {
        int nCount = mSelectedIndexList.size();
        mDatas.deleteData(mSelectedIndexList);
        mSelectedIndexList.clear();
        return nCount;
    }

    /**
     * Builds one delete request per ticked position from the row now at that position, passing the
     * row's auto id, 0, download url, film and stage ids and both names.
     */
    public ArrayList<DownloadDatasBase.TaskRequestDelete> getSelectedAutoIdList() {
        synchronized (context) {
            ArrayList<DownloadDatasBase.TaskRequestDelete> list = new ArrayList<>();
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                int nIndex = mSelectedIndexList.get(i);
                PlayHistoryDB his_db = mDatas.getRowData(nIndex);
                  list.add(new DownloadDatasBase.TaskRequestDelete(his_db.mAutoId ,0, his_db.mHistoryBase.mDownload_url, his_db.mHistoryBase.mFilmAutoId,
                        his_db.mHistoryBase.mFilm_stage_id, his_db.mHistoryBase.mName, his_db.mHistoryBase.mFilm_stage_name));
            }
            return list;
        }
    }

    public void sortDatas(){
        mDatas.sortDatas();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries a holder in its tag, so it is re-bound to the new
        // position instead of being inflated again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playhistory, null);
            convertView.setTag(new ViewMyFavoriteHolder(convertView, position, mDatas.getRowData(position)));
        } else {
            ((ViewMyFavoriteHolder) convertView.getTag()).init(convertView, position, mDatas.getRowData(position));
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are sorted or deleted.
        return position;
    }

    /**
     * Base for row holders, with a bus notifier and a file-to-bitmap loader.
     */
    public class ViewHolder {
        public void postSelectedChange(int actionId) {
            // Posts an event with the given action id and no payload on the default EventBus.
            DownloadTaskEvent msg = new DownloadTaskEvent(actionId, null);
            EventBus.getDefault().post(msg);
        }

        /**
         * Returns null when the file cannot be opened; the stream is closed in the finally block
         * whether or not decoding succeeds.
         */
        public Bitmap getLoacalBitmap(String url) {
            try {
                FileInputStream fis = new FileInputStream(url);
                try {
                    return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogUtil.e(e, e.getMessage());
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
                return null;
            }
        }

    }

    /**
     * Holds the views of one play history row and re-binds them whenever the recycled view shows a
     * new position.
     */
    public class ViewMyFavoriteHolder extends ViewHolder {
        private CheckBox mBox;
        private ImageView mMovieImg;
        private TextView mTxtMovieName;
        private int mPosIndex;
        private TextView mTxtPlaySeconds;
        private LinearLayout mLayoutShowDate;
        private TextView mTxtShowDate;
        private LinearLayout mHisLayout;

        ViewMyFavoriteHolder(View view, int posIndex, Object obj) {
            init(view, posIndex, obj);
        }

        public void initEvent() {
            // Setting a new listener replaces the one from the previous bind, so the handler
            // always acts on the holder's current position.
            mBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mBox.isChecked()) {
                        addSelectedIndex(mPosIndex);
                    } else {
                        removeSelectedIndex(mPosIndex);
                    }

                    // selection changed event
                    postSelectedChange(1110);

                }
            });
        }

        /**
         * Views are looked up again on every bind. The layout mode and checkbox state are set
         * first, then updateStatus fills the texts, and the listener is attached last.
         */
        public void init(View view, int posIndex, Object obj) {
            mPosIndex = posIndex;

            PlayHistoryDB item = (PlayHistoryDB) obj;
            mBox = (CheckBox) view.findViewById(R.id.chk_radio_selected);
            mMovieImg = (ImageView) view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
            mTxtPlaySeconds = (TextView) view.findViewById(R.id.txt_playseconds);
            mLayoutShowDate = (LinearLayout) view.findViewById(R.id.layout_showdate);
            mTxtShowDate = (TextView) view.findViewById(R.id.txt_showDate);
            mHisLayout = (LinearLayout) view.findViewById(R.id.playhistory_item);


            if (isShowSelected()) {
                if (mBox != null && mMovieImg != null ) {
                    mBox.setVisibility(View.VISIBLE);
                    // Anchors the image to the right of the checkbox so the two don't overlap
                    // while the checkbox is visible.
                    RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
                    mMovieImg.setLayoutParams(params);
                }

            } else {
                if (mBox != null && mMovieImg != null) {
                    mBox.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)mMovieImg.getLayoutParams();
                    // An anchor of 0 removes the RIGHT_OF rule, so the image returns to its
                    // default place once the checkbox is gone.
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    mMovieImg.setLayoutParams(params);
                }
            }

            // Restores the tick from the selection list so a recycled view doesn't keep the tick
            // of the row it showed before.
            mBox.setChecked(isSelectedIndex(mPosIndex));
            updateStatus(item);
            initEvent();
        }

        /**
         * Returns true when this row starts a new day group: for the first row, when either row is
         * missing, or when its play day differs from the previous row's. With the provider's
         * newest-first order, rows played today, today and yesterday show the header on rows 0 and
         * 2 only.
         */
        public boolean isShowDate(int posIndex, PlayHistoryDB item) {
            if (posIndex == 0) {
                return true;
            }
            PlayHistoryDB prev = (PlayHistoryDB) getItem(posIndex - 1);
            if (prev == null || item == null) {
                return true;
            }
            long old_date = StringEncodeFunction.DateTime2Day(prev.play_time);
            long new_date = StringEncodeFunction.DateTime2Day(item.play_time);
            if (new_date == old_date) {
                return false;
            }
            return true;
        }

        public void updateStatus(PlayHistoryDB item) {
            boolean debug = UtilBase.isDebug();

            String fileName = item.mHistoryBase.mImage_url;
            GlideUtils.load(context, fileName, mMovieImg, R.mipmap.ic_video_place_holder);
            String strMovieName = item.mHistoryBase.mName.toString();
            // Entries with a stage index other than -1 get the stage name appended in brackets.
            if(item.mHistoryBase.mFilm_stage_index != -1){
                strMovieName += "["+item.mHistoryBase.mFilm_stage_name+"]";
            }
            mTxtMovieName.setText(strMovieName);
            // Offline entries get a suffix and grey text; online ones are reset to black because a
            // recycled view may still carry grey from an earlier row.
            if(!item.mIsOnline){
                strMovieName += "(已下架)";
                mTxtMovieName.setText(strMovieName);
                mTxtMovieName.setTextColor(ColorUtil.getColor( R.color.colorGray));
            }else{
                mTxtMovieName.setTextColor(ColorUtil.getColor( R.color.colorBlack));
            }
            float flSeconds = item.play_seconds;
            // play_seconds is divided by 1000 and truncated, e.g. 90500 becomes 90.5 and then 90
            // seconds before formatting.
            flSeconds = flSeconds/1000;
            long nSeconds = (long) (flSeconds);
            mTxtPlaySeconds.setText(StringEncodeFunction.secToTime(nSeconds));
            // For offline entries the formatted time is replaced by the offline string resource.
            if(!item.mIsOnline){
                mTxtPlaySeconds.setText("");
                mTxtPlaySeconds.setText(R.string.download_video_offline);
                mTxtPlaySeconds.setTextColor(ColorUtil.getColor( R.color.colorGray));
            }else{
                mTxtPlaySeconds.setTextColor(ColorUtil.getColor( R.color.colorBlack));
            }

            // Visibility is set on every bind, and the date text below is filled even when the
            // header is hidden.
            if (isShowDate(mPosIndex, item)) {
                mLayoutShowDate.setVisibility(View.VISIBLE);
            } else {
                mLayoutShowDate.setVisibility(View.GONE);
            }

            String strShowDate = StringEncodeFunction.DateTime2DayString2(item.play_time);
            if(debug) {
                if (strShowDate.equals("今天")) {
                    LogUtil.d(strShowDate);
                }
            }
            mTxtShowDate.setText(strShowDate);



        }

    }
}
