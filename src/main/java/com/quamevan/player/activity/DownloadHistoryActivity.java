/*
 * Shows two lists of download tasks, in progress and finished, as tabbed pages, each a
 * DownloadListFragment that reaches the download service only through EventBus events. A fragment
 * fills its list by posting 1001 and collecting the task events that answer. It patches rows as
 * status events arrive, and rebuilds on delete notices and on status 2. Row taps post pause or
 * restart requests, open a series screen or play a local file. The delete button posts the checked
 * ids and drops those rows locally. EventBus registration lasts as long as the fragment's view.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevan.player.R;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadHistoryAdapter;
import com.quamevan.player.download.DownloadHistoryBaseFragment;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;
import com.quamevan.player.paly.download_base.DownloadUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The download center: the downloading list and the downloaded list (a film's episodes as one
 * series row); extra "defultFragmentIndex" picks the page shown first.
 */
public class DownloadHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_history);
        ViewPager pager = findViewById(R.id.pager_download);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the downloading list and page 1 the downloaded list;
                // FragmentPagerAdapter only asks for a page it has not created yet.
                return DownloadListFragment.newInstance(position == 0);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.download_page_downloading : R.string.download_page_downloaded);
            }
        });
        ((TabLayout) findViewById(R.id.tab_download)).setupWithViewPager(pager);
        // Defaults to page 0, and callers must pass this exact key; ViewPager clamps a value
        // outside 0 to 1.
        pager.setCurrentItem(getIntent().getIntExtra("defultFragmentIndex", 0));
    }

    /**
     * One list: rows come from the download service (1001 -> 1005/1032), progress from the
     * transfers (1006); a tap pauses (1003) or restarts (1004) a download, plays a file or opens a
     * series; a long press on a downloaded file casts it to a TV; the delete button removes the
     * checked rows (1009/1012).
     */
    public static class DownloadListFragment extends DownloadHistoryBaseFragment {
        private boolean mIsDownloading;
        /**
         * The rows the list shows, shared with the adapter; it is filled only by events here.
         */
        private DownloadDatasProvider mDatas = new DownloadDatasProvider();
        private DownloadHistoryAdapter mAdapter;
        private ListView mList;

        public static DownloadListFragment newInstance(boolean isDownloading) {
            DownloadListFragment fragment = new DownloadListFragment();
            Bundle args = new Bundle();
            args.putBoolean("isDownloading", isDownloading);
            fragment.setArguments(args);
            // The flag travels in the arguments so the fragment keeps it when the system recreates
            // it.
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_download_list, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Read before the adapter is built, since the adapter and every handler below branch
            // on it.
            mIsDownloading = getArguments().getBoolean("isDownloading");
            mAdapter = new DownloadHistoryAdapter(getContext(), mDatas, null, mIsDownloading, getChildFragmentManager());
            mList = view.findViewById(R.id.lst_download);
            mList.setAdapter(mAdapter);
            mList.setEmptyView(view.findViewById(R.id.txt_download_empty));
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The row is read from mDatas by list position, the same source the adapter
                    // draws from.
                    onRowClick(mDatas.getRowData(position));
                }
            });
            // Only the downloaded list gets a long-press handler, which offers the file for
            // casting.
            if (!mIsDownloading) {
                mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                        onShowClinkDevices(mDatas.getRowData(position));
                        // Returning true consumes the long press so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            }
            view.findViewById(R.id.btn_download_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service is told first, with the ids the adapter has checked; then the
                    // rows are dropped locally without waiting, and a later 1008 or 1010 rebuilds
                    // anyway.
                    EventBus.getDefault().post(new DownloadTaskEvent(mIsDownloading ? 1009 : 1012, mAdapter.getSelectedAutoIdList()));
                    mAdapter.deleteAllSelected();
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Registered before reload posts 1001, so the rows sent back are not missed.
            registerEventBus();
            reload();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the register in onViewCreated, so events stop once the view, adapter and
            // list are gone.
            unregisterEventBus();
        }

        private void reload() {
            // Rows and checked marks are cleared first, so rows resent after 1001 are not added
            // twice.
            mDatas.clear();
            mAdapter.clearSelectedIndex();
            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new DownloadTaskEvent(1001, null));
        }

        private void onRowClick(DownloadDatasBase.TaskShowUIInfoBase row) {
            // A group row stands for a film's episodes and opens the series screen through a
            // sticky event carrying the row.
            if (row instanceof DownloadDatasBase.TaskShowUIGroup) {
                UtilBase.startActivityWithStickyEvent(getContext(), new DownloadFilmSeriesEvent(1080, row),
                        UtilBase.getDownloadFilmSeriesClass(), null, false);
            } else if (!mIsDownloading) {
                DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) row;
                DownloadUtils.PlayHistoryEvent(getContext(), info.mFilmAutoId, info.mFilmId, info.mStageId,
                        info.mFilm_stage_index, info.mLocalUrl, true, false, 0);
            } else {
                DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) row;
                // The toggle is applied before the service answers. Status 1 becomes 4 and 1003 is
                // posted; any other status becomes 0 and 1004 is posted, and the row redraws at
                // once.
                boolean running = info.mStatus.mTaskStatus == 1;
                info.mStatus.mTaskStatus = running ? 4 : 0;
                EventBus.getDefault().post(new DownloadTaskEvent(running ? 1003 : 1004, info));
                mAdapter.notifyDataSetChanged();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(DownloadTaskEvent event) {
            switch (event.mMsgType) {
                case 1005: // a task not done
                case 1032: // a task done
                    // Each task lands in one list: 1005 only in the downloading list, 1032 only in
                    // the downloaded one. For the downloaded list, mIsDownloading is false and
                    // 1032 gives false == false, so it adds.
                    if ((event.mMsgType == 1005) == mIsDownloading) {
                        mDatas.addData(DownloadUtils.DBTask2ShowInfoBase((DownloadDBTask) event.mMsgData, !mIsDownloading));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1002: // a task started
                    DownloadDatasBase.TaskShowUIInfoBase info = (DownloadDatasBase.TaskShowUIInfoBase) event.mMsgData;
                    // Only the downloading list adds a started task, and not one already at status
                    // 2.
                    if (mIsDownloading && info instanceof DownloadDatasBase.TaskShowUIInfo
                            && ((DownloadDatasBase.TaskShowUIInfo) info).mStatus.mTaskStatus != 2) {
                        mDatas.addData((DownloadDatasBase.TaskShowUIInfo) info);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1006: // progress of a transfer
                case 1046: // a task failed
                    TaskStatus status = (TaskStatus) event.mMsgData;
                    // Mode 1 is ignored by both lists. Status 2 rebuilds either list; other
                    // statuses only patch a row in the downloading list.
                    if (status.mTaskMode != 1 && status.mTaskStatus == 2) {
                        reload();
                    } else if (mIsDownloading && status.mTaskMode != 1) {
                        // pos is an out-parameter; a new int array starts at 0, so the refresh is
                        // skipped only if updateData writes a negative index.
                        int[] pos = new int[1];
                        mDatas.updateData(status, pos);
                        if (pos[0] >= 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Either delete notice rebuilds the list rather than patching it.
                case 1008: // deleted
                case 1010:
                    reload();
                    break;
            }
        }
    }
}
