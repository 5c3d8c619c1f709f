/*
 * Registers with the EventBus once its views exist; the sticky ChannelEvent then arrives on the
 * main thread and sets up a FilterListManager for that channel. Each event restarts the list: init
 * drops the previous list's load, and initView builds a fresh adapter in a three-column grid with
 * load-more on, paging by PAGE_SIZE from the film DB. Tearing the view down disposes the load in
 * flight and unregisters.
 */
package com.quamevan.player.filter.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The films of one channel (and category, when the ChannelEvent names one), page by page. The
 * channel comes in the sticky ChannelEvent posted before the page opens.
 */
public class ChannelDetailFragment extends Fragment {
    private static final int PAGE_SIZE = 12;
    private FilterListManager filterListManager = new FilterListManager();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_detail, container, false);
        recyclerView = v.findViewById(R.id.rcy_channel_films);
        swipeRefreshLayout = v.findViewById(R.id.srl_channel_films);
        // Registering delivers an already posted sticky ChannelEvent at once, so the views must be
        // found before it. The check keeps the fragment from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onChannelEvent(final ChannelEvent event) {
        filterListManager.init(recyclerView, swipeRefreshLayout, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int offset, int limit) {
                // Runs on an io thread; the channel and category come from the event this list was
                // set up for.
                return DBFilmManager.loadVideoInfoByFilter(recyclerView.getContext(), event.channelId,
                        event.channelSubtypeId, null, null, null, offset, limit);
            }

            @Override
            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> filmInfoList,
                                 FilterListManager.UIUpdateEvent.LOADED_STATE loadedState, int offset) {
            }
        });
        // No controller and no ads are passed, so the films show as a plain grid.
        filterListManager.initView(getContext(), true, PAGE_SIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the load in flight, so a page never lands in the view being destroyed.
        filterListManager.cancel();
        // The sticky ChannelEvent is never removed, so a view created again receives it once more
        // when it registers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The channel to show, and the category in it (null: all).
     */
    public static class ChannelEvent {
        public Long channelSubtypeId;
        public Long channelId;

        public ChannelEvent() {
        }

        public ChannelEvent(Long channelSubtypeId, Long channelId) {
            this.channelSubtypeId = channelSubtypeId;
            this.channelId = channelId;
        }
    }
}
