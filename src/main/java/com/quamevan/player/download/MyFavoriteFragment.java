/*
 * Shows a list of favorite entries, supports a multi-select mode for deleting them, and starts
 * playback of a tapped entry. Data moves over the default EventBus: the fragment posts
 * DownloadTaskEvent requests, and its main-thread handler reacts to incoming messages by adding
 * rows to the provider, sorting and refreshing the adapter, and switching between the empty and
 * content layouts. The adapter holds the rows, through the shared provider, and the selection
 * state. The fragment keeps the select button, the select-all label and the action bar in step
 * with that state. onCreateView must run before any other method, because every view field is
 * looked up from the layout it inflates.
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
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoriteFragment extends BaseFragment
{
    /**
     * Row store shared with the adapter built in steupFavoriteListView. The fragment adds rows to
     * it and reads them by position, and the adapter renders from the same instance.
     */
    private MyFavoriteDatasProvider mMyFavoriteProvider = new MyFavoriteDatasProvider();
    private MyFavoriteAdapter       mMyFavoriteAdapter;

    private RelativeLayout mLayoutAction  = null;
    private ListView       mlstFavorite   = null;
    private ImageButton    mImgBack       = null;
    private TextView       mImgShowSelect = null;
    private TextView       mTxtdelete     = null;

    private RelativeLayout mLayoutEmpty   = null;
    private RelativeLayout mLayoutContent = null;
    private TextView       mTxtselectall  = null;

    /**
     * Set by SelectAll and read only through IsSelectedAll. The select-all label is driven by the
     * adapter's isAllSelected, not by this flag.
     */
    public  boolean mSelectedAll = false;

    private View            mView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_my_favorite, container, false);

        initView();

        steupFavoriteListView();

        // Starts on the empty layout. Only a 1503 or 1509 message in onEventMainThread switches to
        // the content layout, and only when the provider holds at least one row.
        showEmpty(true);

        RequestRestoreData();

        return mView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The provider is emptied and the list redrawn before the data request below, so each
        // resume rebuilds the rows from the messages that follow instead of keeping rows from an
        // earlier pass.
        mMyFavoriteProvider.clearAll();
        mMyFavoriteAdapter.notifyDataSetChanged();

        // onEventMainThread receives messages only after this registration has run.
        initEventBus();

        RequestRestoreData();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        unregisterEventBus();
    }

    private void initView()
    {
        mLayoutAction = (RelativeLayout) mView.findViewById(R.id.layout_action);
        mImgBack = (ImageButton) mView.findViewById(R.id.img_back);
        mImgShowSelect = (TextView) mView.findViewById(R.id.img_showselect);

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mImgShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Turning select mode on needs at least one row, but turning it off is always
                // allowed. With 0 rows and select mode already on, the click still leaves select
                // mode.
                boolean isShowSelect = isShowSelect();

                int nItemCount = mMyFavoriteProvider.getCount();
                if (nItemCount <= 0 && !isShowSelect) {
                    ToastUtils.show(R.string.myfavorite_showselected_failed);
                }
                else {
                    SetShowSelect(!isShowSelect);
                    setImageShowSelectState(!isShowSelect);
                }
            }
        });

        mTxtselectall = (TextView) mView.findViewById(R.id.txt_selectedall);
        mTxtselectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Toggles the selection. If every row is selected, all are cleared and the label
                // returns to the select-all text; otherwise all are selected and the label offers
                // to deselect.
                boolean isAllSelected = mMyFavoriteAdapter.isAllSelected();
                SelectAll(!isAllSelected);
                mTxtselectall.setText(!isAllSelected ? R.string.downloadhistory_notselectedall
                        : R.string.downloadhistory_selectedall);
            }
        });

        mTxtdelete = (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DeleteAllSelected();
            }
        });

        mLayoutContent = (RelativeLayout) mView.findViewById(R.id.layout_content);
        mLayoutEmpty = (RelativeLayout) mView.findViewById(R.id.layout_empty);
    }

    private void RequestRestoreData()
    {
        // Posts message type 1501 with no payload. onEventMainThread has no case for 1501, so this
        // fragment does not act on its own request.
        DownloadTaskEvent event = new DownloadTaskEvent(1501, null);
        EventBus.getDefault().post(event);
    }


    /**
     * Runs after each tap in select mode and on a 1511 message. When the selection is complete it
     * re-runs SelectAll(true), which also sets mSelectedAll and redraws the list. The label then
     * shows the deselect-all text; otherwise it shows the select-all text.
     */
    public void onSelectedChange()
    {
        boolean isAllSelected = mMyFavoriteAdapter.isAllSelected();
        if (isAllSelected) {
            SelectAll(isAllSelected);
        }
        mTxtselectall.setText(isAllSelected ? R.string.downloadhistory_notselectedall
                : R.string.downloadhistory_selectedall);
    }

    public void initEventBus()
    {
        registerEventBus();
    }

    protected void steupFavoriteListView()
    {
        mlstFavorite = (ListView) mView.findViewById(R.id.lst_myfavorite);
        mMyFavoriteAdapter = new MyFavoriteAdapter(mlstFavorite.getContext(), mMyFavoriteProvider);
        mlstFavorite.setAdapter(mMyFavoriteAdapter);

        mlstFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        mlstFavorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id)
            {
                // A long press enters select mode only when it is off, and then posts 1507 with
                // true. The 1507 case in onEventMainThread uses that value to switch the select
                // button's label to the cancel text.
                if (!mMyFavoriteAdapter.isShowSelected()) {
                    SetShowSelect(true);

                    DownloadTaskEvent event = new DownloadTaskEvent(1507, true);
                    EventBus.getDefault().post(event);
                }
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

        mlstFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id)
            {
                // In select mode a tap toggles the selection of that position instead of starting
                // playback.
                if (mMyFavoriteAdapter.isShowSelected()) {
                    if (mMyFavoriteAdapter.isSelectedIndex(pos)) {
                        mMyFavoriteAdapter.removeSelectedIndex(pos);
                    }
                    else {
                        mMyFavoriteAdapter.addSelectedIndex(pos);
                    }

                    mMyFavoriteAdapter.notifyDataSetChanged();

                    onSelectedChange();
                }
                else {
                    // getRowData can yield null for the position, which leads to the data-error
                    // toast below.
                    MyFavoriteDB favorite = mMyFavoriteProvider
                            .getRowData(pos);
                    if (favorite != null) {
                        long autoId = favorite.mFavoriteBase.mFilmAutoId;
                        String filmId = favorite.mFavoriteBase.mFilmId;
                        Long stageid = favorite.mFavoriteBase.mPlayStageId;
                        int groupFlag = favorite.mFavoriteBase.mFilmGroupFlag;

                        // A non-positive result from getFilmSourceCount shows the offline notice
                        // instead of starting playback.
                        if (FilmDBUtil.getFilmSourceCount(getContext(), filmId) <= 0) {
                            SnackbarUtil.SnackBarShow(getView(),
                                    R.string.download_video_offline);
                        }
                        else {
                            // Playback is identified by autoId plus the group flag. filmId is used
                            // only for the source check above.
                            PlayVideoEvent event = new PlayVideoEvent(false, null,
                                    autoId, null, null, null);

                            event.setGroupFlag(groupFlag);
                            UtilBase.startActivityWithStickyEvent(getContext(), event,
                                    UtilBase.getPlayActivityClass(), null, true);
                        }
                    }
                    else {
                        Toast.makeText(UtilBase.getAppContext(), R.string.playitem_data_error,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Case-insensitive exact match against a fixed list of extensions. For example, "MKV" returns
     * true and ".mkv" returns false because of the dot. A null ext throws on the
     * compareToIgnoreCase call.
     */
    public boolean IsVedio(String ext)
    {
        String[] list = {
                "mp4", "rmvb", "mkv", "avi", "mov", "mpeg", "mpg", "wmv", "asf", "qt", "rm", "dat", "ra"
        };
        for (int i = 0; i < list.length; i++) {
            if (0 == ext.compareToIgnoreCase(list[i])) {
                return true;
            }
        }
        return false;
    }

    protected void showEmpty(boolean isShow)
    {
        if (isShow) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }
        else {
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event)
    {
        int msgType = event.mMsgType;

        switch (msgType) {
            case 1507:
                // mMsgData must be a non-null Boolean here. Any other type throws
                // ClassCastException, and null throws NullPointerException on unboxing.
                boolean isShowSelect = ((Boolean) event.mMsgData).booleanValue();
                setImageShowSelectState(isShowSelect);
                break;
            case 1502:
                // Only adds the row. The list is not redrawn until a 1503 message sorts the data
                // and notifies the adapter.
                MyFavoriteDB mModel = (MyFavoriteDB) event.mMsgData;
                mMyFavoriteProvider.addData(mModel);
                break;
            case 1503:
                // Sorting and the empty/content choice happen once per 1503 message, after the
                // individual 1502 rows have arrived.
                mMyFavoriteAdapter.sortDatas();
                mMyFavoriteAdapter.notifyDataSetChanged();
                if (mMyFavoriteProvider.getCount() > 0) {
                    showEmpty(false);
                }
                else {
                    showEmpty(true);
                }
                break;
            case 1509:
                // Selected rows leave the adapter when this message arrives, not when
                // DeleteAllSelected posts its 1508 request.
                onDeleteSelectedUI();
                if (mMyFavoriteProvider.getCount() > 0) {
                    showEmpty(false);
                }
                else {
                    showEmpty(true);
                }
                break;
            case 1511:
                onSelectedChange();
                break;

            // Any other message type is ignored.
            default:;
        }
    }

    public boolean isShowSelect()
    {
        return mMyFavoriteAdapter.isShowSelected();
    }

    /**
     * Leaving select mode also clears every selected index, so entering it again starts with
     * nothing selected. While the action bar is visible, the list is anchored above it. addRule
     * with anchor 0 removes that rule, so the list extends over the space of the hidden bar.
     */
    public void SetShowSelect(boolean bShowSelect)
    {
        mMyFavoriteAdapter.setShowSelected(bShowSelect);
        if (!bShowSelect) {
            mMyFavoriteAdapter.clearSelectedIndex();
        }

        mMyFavoriteAdapter.notifyDataSetChanged();

        if (bShowSelect) {
            mLayoutAction.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mlstFavorite
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_action);
            mlstFavorite.setLayoutParams(layoutParams);
        }
        else {
            mLayoutAction.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mlstFavorite
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            mlstFavorite.setLayoutParams(layoutParams);
        }
    }

    public void SelectAll(boolean bSelectedAll)
    {
        mSelectedAll = bSelectedAll;

        if (bSelectedAll) {
            mMyFavoriteAdapter.selectAllSelectedIndex();
        }
        else {
            mMyFavoriteAdapter.clearSelectedIndex();
        }

        mMyFavoriteAdapter.notifyDataSetChanged();
    }

    public boolean IsSelectedAll()
    {
        return mSelectedAll;
    }

    public void setImageShowSelectState(boolean bShowSelect)
    {
        if (!bShowSelect) {
            mImgShowSelect.setText(R.string.downloadhistory_select);
        }
        else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }

        mImgShowSelect.invalidate();
    }

    public void DeleteAllSelected()
    {
        // The adapter turns the selected rows into delete requests. With none selected, only a
        // toast is shown and no 1508 message is posted.
        ArrayList<DownloadDatasBase.TaskRequestDelete> lstDeleteEvent = mMyFavoriteAdapter.getSelectedAutoIdList();
        if (lstDeleteEvent.size() > 0) {
            DownloadTaskEvent event = new DownloadTaskEvent(
                    1508, lstDeleteEvent);
            EventBus.getDefault().post(event);
        }
        else {
            ToastUtils.show(R.string.playhistory_no_selected);
        }
    }

    public void onDeleteSelectedUI()
    {
        // deleteAllSelected returns how many rows it removed. Only a positive count leaves select
        // mode and resets the button label; with 0 removed, the current mode stays.
        int nDeleteCount = mMyFavoriteAdapter.deleteAllSelected();
        if (nDeleteCount > 0) {
            SetShowSelect(false);
            setImageShowSelectState(false);
            mMyFavoriteAdapter.notifyDataSetChanged();
        }
    }
}
