/*
 * Shows the stored search-history words in a one-column list and lets the user rerun or delete
 * them. initData starts a background thread that queries the history with limit. The main thread
 * then replaces data with the result and posts two events: NotifyUIEvent, which onNotifyUI uses to
 * refresh the adapter, and HistoryWordsSizeEvent, which carries the new count. A tapped word is
 * passed to the SearchInteractive host, and a deleted word is removed from the database and from
 * data.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.search.adapter.SearchByWordsNormalAdapter;
import com.altevia.player.db.search.DBSearchManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchKeyWordsFragment extends BaseFragment {

    RecyclerView mKeywordsRecyclerView;

    private SearchByWordsNormalAdapter mSearchByWordsNormalAdapter;

    private SearchInteractive searchInteractive;

    /**
     * The same list object is handed to the adapter in initView; it is only changed on the main
     * thread (the posted load result and the delete handler), and each change is followed by an
     * adapter refresh.
     */
    private List data = new ArrayList();

    /**
     * Passed as the limit argument of the history query; the constructor fixes it at 8.
     */
    private int limit;

    public SearchKeyWordsFragment() {
        this.limit = 8;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_search_keywords_layout, null);

        mKeywordsRecyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerview_search_bykeywords);

        // Loading can start before initView builds the adapter, because the result is applied by a
        // main-thread post, which cannot run until onCreateView has returned.
        initData();

        //初始化视图
        initView(rootview);
        return rootview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects what the database holds at that moment.
        initData();
    }

    protected void loadDataFromDB() {
        // The lock only serializes the database queries of overlapping load threads (onCreateView
        // and onResume each start one); the posted runnable runs later on the main thread, outside
        // the lock.
        synchronized (SearchKeyWordsFragment.this) {
            final List<String> list = DBSearchManager.queryAllSearchHistory(getContext(), limit);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The list is refilled before both events are posted, so receivers see the new
                    // contents and the new size.
                    data.clear();
                    data.addAll(list);
                    // Posted from the main thread. The subscriber runs on the main thread.
                    EventBus.getDefault().post(new NotifyUIEvent());
                    EventBus.getDefault().post(new HistoryWordsSizeEvent(data.size()));
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDataFromDB();
            }
        }).start();
    }

    public void initView(View rootview) {
        // data is passed by reference; the load and delete paths change this same list and then
        // notify the adapter.
        mSearchByWordsNormalAdapter = new SearchByWordsNormalAdapter(getContext(), data, false);

        //适配器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        mKeywordsRecyclerView.setLayoutManager(layoutManager);

        // getDimension returns pixels as a float and the cast drops the fraction; only the bottom
        // gap is non-zero, so rows are spaced vertically.
        int bottomPadding = (int) getContext().getResources().getDimension(R.dimen.margin_20);
        int right = 0;
        int top = 0;
        RecyclerViewSpaceItemDecoration mRecyclerViewSpaceItemDecoration =
                new RecyclerViewSpaceItemDecoration(0, top, right, bottomPadding);
        mKeywordsRecyclerView.addItemDecoration(mRecyclerViewSpaceItemDecoration);

        mKeywordsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mKeywordsRecyclerView.setAdapter(mSearchByWordsNormalAdapter);

        mSearchByWordsNormalAdapter.setOnItemClickListener(new SearchByWordsNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (data == null || searchInteractive == null) return;
                // Nothing happens until a host is set via setSearchInteractive. The host is told,
                // in this order, to put the word in the search box, fetch results, refresh the
                // word's search time and then navigate.
                searchInteractive.setWordsToEditext(data.get(position).toString());
                searchInteractive.getResultList((String) data.get(position));
                searchInteractive.updateSearchTime((String) data.get(position));

                searchInteractive.jump((String) data.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemDeleteClick(View view, int position) {

                // Positions at or beyond the list size are ignored, such as one for a row that is
                // no longer in data.
                if (data.size() <= position) return;

                try {
                    if (data.size() <= position) return;
                    // The database row is deleted before the list entry; if deletion throws, the
                    // entry stays and the exception is logged with the position.
                    DBSearchManager.deleteSearchWord(getContext(), data.get(position).toString());
                    data.remove(position);
                    mSearchByWordsNormalAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                    LogUtil.d("-----------" + exception.toString() + "\n" + position);
                }

            }
        });
    }

    public void setSearchInteractive(SearchInteractive searchInteractive) {
        this.searchInteractive = searchInteractive;
    }

    /**
     * Runs on the main thread after each load, and does nothing if initView has not built the
     * adapter yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyUI(NotifyUIEvent event) {
        if (mSearchByWordsNormalAdapter != null) {
            mSearchByWordsNormalAdapter.notifyDataSetChanged();
        }

    }

    public interface SearchInteractive {
        void getResultList(String resultString);

        void updateSearchTime(String resultString);

        void setWordsToEditext(String resultString);

        void jump(String resultString);
    }

    /**
     * Carries the number of history words after a load, for any subscriber; none subscribes in
     * this class.
     */
    public class HistoryWordsSizeEvent {
        public HistoryWordsSizeEvent(int dataSize) {
            this.dataSize = dataSize;
        }

        public int dataSize;
    }

    public class NotifyUIEvent {

    }
}
