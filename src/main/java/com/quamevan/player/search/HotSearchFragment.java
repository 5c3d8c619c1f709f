/*
 * Shows a two-column grid of hot search words fetched over the app's EventBus. Each resume and
 * each tap on the batch button posts a 1404 request that carries the word limit. The 1405 reply
 * arrives on the main thread and replaces the contents of the list the adapter also holds, then
 * the grid is refreshed. The item click listener must be set before the view is created, because
 * initView hands it to the adapter only once.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotSearchFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HotSearchFragment";
    RecyclerView mKeywordsRecyclerView;
    private HotSearchWordsAdapter mHotSearchWordsAdapter;
    /**
     * The same list instance is passed to the adapter, so clearing and refilling it here is what
     * the grid shows. It is never reassigned.
     */
    private List data_list = new ArrayList();
    /**
     * Number of words asked for in each request.
     */
    private int limit = 10;
    private HotSearchWordsAdapter.OnItemClickListener hotOnItemClickListener;
    TextView tv_batch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onResume means a reply that arrives while the
        // fragment is paused is still delivered until onDestroy. The isRegistered check skips a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on every resume, so the list refreshes whenever the user comes back.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_search, null);
        mKeywordsRecyclerView = view.findViewById(R.id.recyclerview_search_keywords);
        tv_batch = view.findViewById(R.id.tv_batch);
        initView();
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initData() {
        synchronized (this) {
            // request the hot words list; the result arrives as a 1405 event
            DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1404, limit);
            EventBus.getDefault().post(downloadTaskEvent);
        }


    }

    public void initView() {
        mHotSearchWordsAdapter = new HotSearchWordsAdapter(getActivity(), data_list, true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        mKeywordsRecyclerView.setLayoutManager(layoutManager);

        int px = (int) getActivity().getResources().getDimension(R.dimen.margin_10);

        RecyclerViewSpaceItemDecoration decoration = new RecyclerViewSpaceItemDecoration(px, px, px, px);

        mKeywordsRecyclerView.addItemDecoration(decoration);


        mKeywordsRecyclerView.setAdapter(mHotSearchWordsAdapter);

        tv_batch.setOnClickListener(this);
        // Uses whatever listener was set before this call. A later call to this fragment's
        // setOnItemClickListener does not reach the adapter.
        mHotSearchWordsAdapter.setOnItemClickListener(hotOnItemClickListener);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(DownloadTaskEvent downloadTaskEvent) {
        // Only 1405 replies are handled; other DownloadTaskEvent types posted on the bus are
        // ignored. mMsgData must hold an ArrayList, whose items are displayed through toString.
        if (downloadTaskEvent.mMsgType == 1405) {
            synchronized (this) {
                data_list.clear();
                data_list.addAll((ArrayList) downloadTaskEvent.mMsgData);
                mHotSearchWordsAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The batch button fetches the list again with the same limit.
        if (v.getId() == R.id.tv_batch) {
            initData();
        }
    }

    public void setOnItemClickListener(HotSearchWordsAdapter.OnItemClickListener onItemClickListener) {
        this.hotOnItemClickListener = onItemClickListener;

    }
}
