/*
 * Shows play history as a list and supports a selection mode for deleting rows and a tap path that
 * starts the player. Rows are kept in a PlayHistoryDatasProvider that the fragment and the
 * PlayHistoryAdapter share, and the adapter also holds the selection. Loading and deleting are
 * requests posted as DownloadTaskEvent messages on the default EventBus. The answers come back
 * through onEventMainThread, which appends rows, sorts and refreshes, or drops deleted rows from
 * the view. Replies reach the fragment only while it is registered, which happens in onResume.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.PlayHistoryDB;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayHistoryFragment extends BaseFragment{
    private RelativeLayout mLayoutAction;
    private ImageButton mImgBack;
    private TextView mImgShowSelect;
    private TextView mTxtselectall;
    private TextView mTxtdelete;
    private RelativeLayout mLayoutEmpty;
    private RelativeLayout mLayoutContent;

    private ListView mlstHistory;


    private PlayHistoryAdapter mPlayHistoryAdapter;
    /**
     * Created with the fragment rather than the view, so rows outlive a view rebuild until
     * onResume clears them.
     */
    private PlayHistoryDatasProvider mPlayHistoryProvider=new PlayHistoryDatasProvider();
    /**
     * Written only by SelectAll; the shown code reads it only through IsSelectedAll.
     */
    public boolean mSelectedAll=false;

    private View mView=null;

    public PlayHistoryFragment(){
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView must be set first because initView and steupHistoryListView look up every child
        // through it, and the adapter that onResume notifies is created here.
        mView= inflater.inflate(R.layout.fragment_play_history,container,false);

        initView();
        steupHistoryListView();

        RequestRestoreData();
        return  mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptying the provider before asking again stops the replies from appending a second copy
        // of every row.
        mPlayHistoryProvider.clearAll();
        mPlayHistoryAdapter.notifyDataSetChanged();
        // Registration comes before the request so that the replies to it are delivered to
        // onEventMainThread.
        initEventBus();
        RequestRestoreData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onResume so the detached view gets no more list or button
        // updates.
        unregisterEventBus();
    }

    private  void initView(){
        mLayoutAction= (RelativeLayout) mView.findViewById(R.id.layout_action);

        mImgBack= (ImageButton) mView.findViewById(R.id.img_back);
        mImgShowSelect= (TextView) mView.findViewById(R.id.img_showselect);

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when the list is empty and select mode is off; leaving
                // select mode is always allowed, even with no rows.
                boolean showselect=isShowSelect();
                if(mPlayHistoryProvider.getCount()<=0 && !showselect){
                    ToastUtils.show(R.string.playhistory_showselected_failed);
                }else {
                    SetShowSelect(!showselect);
                    setImageShowSelectState(!showselect);


                }
            }
        });
        mTxtselectall= (TextView) mView.findViewById(R.id.txt_selectedall);
        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before toggling. If every row was selected, SelectAll(false)
                // clears them and the label switches to the select-all text; otherwise all rows
                // are selected and the other label is shown.
                boolean selected=mPlayHistoryAdapter.isAllSelected();
                SelectAll(!selected);
                mTxtselectall.setText(selected?R.string.downloadhistory_selectedall:R.string.downloadhistory_notselectedall);
            }
        });
        mTxtdelete= (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteAllSelected();

            }
        });

        mLayoutContent= (RelativeLayout) mView.findViewById(R.id.layout_content);
        mLayoutEmpty= (RelativeLayout) mView.findViewById(R.id.layout_empty);
    }

    // 请求恢复播放历史数据
    private void RequestRestoreData(){
        // The request carries no payload. Rows arrive one by one as type 1102 and are shown on
        // 1103, both in onEventMainThread.
        DownloadTaskEvent event=new DownloadTaskEvent(1101,null);
        EventBus.getDefault().post(event);
    }

    /**
     * 显示空视图
     * @param bShow
     */
    protected void showEmpty(boolean bShow) {
        // Exactly one of the empty layout and the content layout is visible after each call.
        if(bShow) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }else {
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    public void initEventBus(){
        registerEventBus();
    }
    protected void steupHistoryListView(){
        mlstHistory= (ListView) mView.findViewById(R.id.lst_playhistory);
        mPlayHistoryAdapter=new PlayHistoryAdapter(mlstHistory.getContext(),mPlayHistoryProvider);
        mlstHistory.setAdapter(mPlayHistoryAdapter);

        mlstHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mlstHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press enters select mode. The button text is updated through
                // the bus round trip (type 1107 with true) rather than directly, so it changes
                // only while registered.
                if (!mPlayHistoryAdapter.isShowSelected()) {
                    SetShowSelect(true);

                    DownloadTaskEvent event=new DownloadTaskEvent(1107,Boolean.valueOf(true));
                    EventBus.getDefault().post(event);



                }
                // Returning false leaves the long press unconsumed, so the list may also deliver
                // the normal item click, which in select mode toggles the pressed row.
                return false;
            }
        });
        mlstHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles that row's selection and then re-syncs the
                // select-all label; it never starts playback.
                if(mPlayHistoryAdapter.isShowSelected()) {
                    if (mPlayHistoryAdapter.isSelectedIndex(position)) {
                        mPlayHistoryAdapter.removeSelectedIndex(position);
                    } else {
                        mPlayHistoryAdapter.addSelectedIndex(position);
                    }

                    //通知刷新视图
                    mPlayHistoryAdapter.notifyDataSetChanged();
                    onSelectedChange();
                }else {
                    PlayHistoryDB playHistoryDB = mPlayHistoryProvider.getRowData(position);
                    // A missing row shows an error toast instead of starting playback.
                    if (playHistoryDB != null) {
                        long film_autoId = playHistoryDB.mHistoryBase.mFilmAutoId;
                        String film_id = playHistoryDB.mHistoryBase.mFilmId;
                        long stage_id = playHistoryDB.mHistoryBase.mFilm_stage_id;
                        String path_file = playHistoryDB.mHistoryBase.mLocal_path;
                        int groupFlag = playHistoryDB.mHistoryBase.mGroupFlag;
                        // A local path whose extension is not in the video list is dropped, and
                        // the player is given no local file.
                        if (path_file != null) {
                            String ext = FileUtils.getExtNameNoFile(path_file);
                            if (!IsVedio(ext)) {
                                path_file = null;
                            }
                        }
                        // A film with no sources in the film database shows a snackbar and stops
                        // here, whether or not a local file exists.
                        if(FilmDBUtil.getFilmSourceCount(getContext(),film_id)<=0) {
                            SnackbarUtil.SnackBarShow(getView(), R.string.download_video_offline);
                            return ;
                        }
                        PlayVideoEvent event = new PlayVideoEvent(false, path_file, film_autoId, null, stage_id, null);
                        event.setGroupFlag(groupFlag);
                        // The play event is sent as a sticky event so the play activity can pick
                        // it up after it starts.
                        UtilBase.startActivityWithStickyEvent(getContext(), event, UtilBase.getPlayActivityClass(), null, true);
                    } else {
                        Toast.makeText(UtilBase.getAppContext(), R.string.playitem_data_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    public void onSelectedChange(){
        // When the adapter reports all rows selected, SelectAll(true) re-applies the full
        // selection and the label switches to its deselect form; otherwise only the label is set.
        boolean b=mPlayHistoryAdapter.isAllSelected();
        if(b){
            SelectAll(b);
        }
        mTxtselectall.setText(b? R.string.downloadhistory_notselectedall:R.string.downloadhistory_selectedall);
    }
    public boolean IsVedio(String ext){
        // Matching is an exact, case-insensitive match on the extension alone, so "MP4" matches
        // but ".mp4" does not. The ext must not be null.
        String[] exts = {"mp4", "rmvb", "mkv", "avi", "mov", "mpeg", "mpg", "wmv", "asf", "qt", "rm", "dat", "ra",};
        boolean b = false;
        // Stops at the first match, so the result is true as soon as any listed extension equals
        // ext.
        for (int i = 0; i < exts.length; i++) {
            if (ext.compareToIgnoreCase(exts[i])==0) {
                b = true;
                break;
            }
        }
        return b;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event){
        // Message types not listed here are ignored.
        switch (event.mMsgType){
            case  1102:
                // The payload is cast without a check, so a 1102 message must carry a
                // PlayHistoryDB. The row is only stored; it is not shown until 1103 sorts and
                // refreshes.
                PlayHistoryDB playHistoryDB=(PlayHistoryDB) event.mMsgData;
                mPlayHistoryProvider.addData(playHistoryDB);
                break;
            case  1103:
                // Sorting happens once after all rows have arrived, and then the row count picks
                // between the empty layout and the list.
                mPlayHistoryAdapter.sortDatas();
                mPlayHistoryAdapter.notifyDataSetChanged();
                if(mPlayHistoryProvider.getCount()>0){
                    showEmpty(false);
                }else {
                    showEmpty(true);
                }
                break;

            case  1107:
                // The payload is unboxed, so a 1107 message must carry a non-null Boolean.
                setImageShowSelectState((boolean)event.mMsgData);

                    break;
            case  1110:
                onSelectedChange();
                break;
            case   1109:
                // Handled after the database delete that DeleteAllSelected requested, so the view
                // drops the same rows and then re-checks whether the list is empty.
                onDeleteSelectedUI();
                if(mPlayHistoryProvider.getCount()>0){
                    showEmpty(false);
                }else {
                    showEmpty(true);
                }
                    break;
        }
    }


    public boolean isShowSelect(){
        return   mPlayHistoryAdapter.isShowSelected();
    }
    public void SetShowSelect(boolean showSelect) {
        mPlayHistoryAdapter.setShowSelected(showSelect);
        // Leaving select mode also clears every selected index, so selections never carry over
        // into the next select session.
        if(!showSelect) {
            mPlayHistoryAdapter.clearSelectedIndex();
        }
        mPlayHistoryAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(showSelect?View.VISIBLE:View.GONE);
        if(showSelect){
            // In select mode the list is laid out above the action bar so the bar does not cover
            // the last rows. Leaving sets the rule anchor to 0, which detaches the list from the
            // bar.
            RelativeLayout.LayoutParams lay= (RelativeLayout.LayoutParams) mlstHistory.getLayoutParams();
            lay.addRule(RelativeLayout.ABOVE,R.id.layout_action);
            mlstHistory.setLayoutParams(lay);
        }else{
            RelativeLayout.LayoutParams lay= (RelativeLayout.LayoutParams) mlstHistory.getLayoutParams();
            lay.addRule(RelativeLayout.ABOVE,0);
            mlstHistory.setLayoutParams(lay);
        }
    }

    /**
     * 选区变化
     * @param selected
     */
    public void SelectAll(boolean selected) {
        // Either selects every index or clears all of them; there is no partial result, and the
        // list is redrawn after both.
        mSelectedAll = selected;
        if(mSelectedAll) {
            mPlayHistoryAdapter.selectAllSelectedIndex();
        }else{

            mPlayHistoryAdapter.clearSelectedIndex();
        }
        mPlayHistoryAdapter.notifyDataSetChanged();
    }
    public boolean IsSelectedAll(){
        return  mSelectedAll;
    }
    /**
     * 更新选择按钮的文字
     * @param show
     */
    public void setImageShowSelectState(boolean show){
        // false shows the select label and true shows the cancel label, matching the mode that the
        // next click will switch to.
        if(!show){
            mImgShowSelect.setText(R.string.downloadhistory_select);
        }else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }


    public void DeleteAllSelected(){

        //按AutoId请求数据库删除
        ArrayList<DownloadDatasBase.TaskRequestDelete> deleteList=mPlayHistoryAdapter.getSelectedAutoIdList();
        if(deleteList.size()>0) {
            DownloadTaskEvent event = new DownloadTaskEvent(1108, deleteList);
            EventBus.getDefault().post(event);

        }else {
            ToastUtils.show(R.string.playhistory_no_selected);
        }
    }

    /**
     * 数据库删除成功后，调用同步UI
     */
    public void  onDeleteSelectedUI(){
        // Select mode is left only when at least one row was removed. With a count of 0 the
        // selection and mode stay as they are.
        int cnt=mPlayHistoryAdapter.deleteAllSelected();
        if(cnt>0) {
            SetShowSelect(false);
            setImageShowSelectState(false);

            mPlayHistoryAdapter.notifyDataSetChanged();
        }

    }

}
