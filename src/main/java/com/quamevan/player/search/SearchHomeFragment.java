/*
 * Hosts the search history fragment and the hot search fragment in two containers of its layout,
 * and passes each the listener this fragment was given. Both setters must be called before the
 * view is created, since initView hands the listeners over only then.
 */
package com.quamevan.player.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public class SearchHomeFragment extends Fragment {
    private static final String TAG = "SearchHomeFragment";
    private HotSearchFragment mHotSearchFragment;
    private SearchKeyWordsFragment mSearchKeyWordsFragment;
    private SearchKeyWordsFragment.SearchInteractive searchInteractive;
    private HotSearchWordsAdapter.OnItemClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if this fragment is registered on the bus; this class does not register
        // itself.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_simple, null);
        initView();
        return view;
    }


    public void initView() {
        // Looks for a child already in the container, so an existing child is reused rather than
        // duplicated, and builds a new one only when none is found.
        mSearchKeyWordsFragment = (SearchKeyWordsFragment) getChildFragmentManager().findFragmentById(R.id.fl_search_history);
        if (mSearchKeyWordsFragment == null) {
            mSearchKeyWordsFragment = new SearchKeyWordsFragment();
        }
        // Passes null if setSearchInteractive was not called before the view was created.
        mSearchKeyWordsFragment.setSearchInteractive(searchInteractive);
        mHotSearchFragment = (HotSearchFragment) getChildFragmentManager().findFragmentById(R.id.fl_hot_search);
        if (mHotSearchFragment == null) {
            mHotSearchFragment = new HotSearchFragment();
        }
        mHotSearchFragment.setOnItemClickListener(onItemClickListener);

        // Adding only when not already added keeps a reused child from being added twice. Each add
        // is its own commit, and commit runs asynchronously, so the children's views appear after
        // this method returns.
        if (!mSearchKeyWordsFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_search_history, mSearchKeyWordsFragment).commit();
        }

        if (!mHotSearchFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_hot_search, mHotSearchFragment).commit();
        }


    }

    public void setSearchInteractive(SearchKeyWordsFragment.SearchInteractive searchInteractive) {
        this.searchInteractive = searchInteractive;
    }

    public void setOnItemClickListener(HotSearchWordsAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }




}
