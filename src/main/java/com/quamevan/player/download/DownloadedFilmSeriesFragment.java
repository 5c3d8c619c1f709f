/*
 * Lists the episodes of one downloaded series, taken from a sticky event of type 1080. Its handler
 * copies the group's items into the fragment's own provider and refreshes the adapter. A row tap
 * plays that episode's local file, a long press goes to onShowClinkDevices, and the "more" button
 * loads the film's info on a new thread and posts it as event 1081. The button handler reads
 * mGroup, which only the 1080 event sets.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadDatasProvider;
import com.quamevan.player.paly.download_base.DownloadUtils;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The downloaded episodes of one film (the series row opened with the sticky 1080 event); a tap
 * plays one, a long press casts it to a TV, "download more" asks the activity to open the episode
 * picker (1081 with the film).
 */
public class DownloadedFilmSeriesFragment extends DownloadHistoryBaseFragment {
    /**
     * Filled only from the current group, separate from the download lists' data.
     */
    private DownloadDatasProvider mDatas = new DownloadDatasProvider();
    private DownloadHistoryAdapter mAdapter;
    /**
     * Null until a 1080 event has been delivered to onSeries.
     */
    private DownloadDatasBase.TaskShowUIGroup mGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded_film_series, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new DownloadHistoryAdapter(getContext(), mDatas, null, false, getChildFragmentManager());
        ListView list = view.findViewById(R.id.lst_download);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every row is a TaskShowUIInfo because onSeries adds only the group's items.
                DownloadDatasBase.TaskShowUIInfo info = (DownloadDatasBase.TaskShowUIInfo) mDatas.getRowData(position);
                // Plays from info.mLocalUrl, the downloaded file, passing the film and stage
                // identifiers along.
                DownloadUtils.PlayHistoryEvent(getContext(), info.mFilmAutoId, info.mFilmId, info.mStageId,
                        info.mFilm_stage_index, info.mLocalUrl, true, false, 0);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                onShowClinkDevices(mDatas.getRowData(position));
                // Returning true consumes the long press so the item click does not fire as well.
                return true;
            }
        });
        view.findViewById(R.id.btn_download_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The film id is copied before the thread starts; mGroup is still read inside the
                // thread for its source.
                final String filmId = mGroup.mFilmId;
                // The film DB query runs on a new thread, off the main thread; its result leaves
                // through EventBus rather than touching views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Field flags passed to FilmDBUtil.getVideoInfo, each set to true.
                        Map<String, Boolean> limit = new HashMap<>();
                        limit.put("detail", true);
                        limit.put("source", true);
                        limit.put("url", true);
                        limit.put("source_flag", true);
                        limit.put("stage_count", true);
                        limit.put("film_id", true);
                        EventBus.getDefault().post(new DownloadFilmSeriesEvent(1081,
                                FilmDBUtil.getVideoInfo(getContext(), filmId, limit, mGroup.mSource)));
                    }
                }).start();
            }
        });
        // Done last so mAdapter and the list exist before any handler runs, including a sticky
        // 1080 event delivered at registration.
        registerEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered together with the view, since onSeries calls getView().
        unregisterEventBus();
    }

    /**
     * Sticky and on the main thread: the last 1080 posted still reaches the fragment after it
     * registers, and the handler may touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSeries(DownloadFilmSeriesEvent event) {
        // Other message types carried by this event class are ignored here.
        if (event.mMsgType == 1080) {
            mGroup = (DownloadDatasBase.TaskShowUIGroup) event.mMsgData;
            ((TextView) getView().findViewById(R.id.txt_series_name)).setText(mGroup.mName);
            // Clearing first makes a repeated delivery replace the episodes instead of appending
            // them.
            mDatas.clear();
            for (int i = 0; i < mGroup.getCount(); i++) {
                mDatas.addData(mGroup.getItem(i));
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
