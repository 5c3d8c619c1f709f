/*
 * Runs a keyword search screen. A search bar fragment stays in fl_input, while fl_his_hot switches
 * between the history list, the hot word list, a result list and a no-data page. initViews builds
 * the bar fragment and the listeners first. initData then loads film names, two word lists and
 * promotion info on an io thread, filling the autocomplete adapter and the lists that every search
 * checks through SearchResultState. Each search path ends in showSearchResult. EventBus events
 * switch to hot words when history is empty, and to the no-data page when a result list finds
 * nothing.
 */
package com.quamevan.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quamevan.player.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.search.HotSearchFragment;
import com.quamevan.player.search.HotSearchWordsAdapter;
import com.quamevan.player.search.PromoteAppHelper;
import com.quamevan.player.search.SearchBarInputFragment;
import com.quamevan.player.search.SearchKeyWordsFragment;
import com.quamevan.player.search.SearchListResultFragment;
import com.quamevan.player.search.SearchNoDataFragment;
import com.quamevan.player.search.SearchReportUtil;
import com.quamevan.player.search.SearchResultState;
import com.quamevan.player.search.adapter.AutoCompleteTvAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.search.DBSearchManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchByKeywordsActivity extends BaseActivity {
    /**
     * Points at the activity itself; the background load uses it, and hideKeyBoard casts it back
     * to Activity.
     */
    private Context context = this;
    private AutoCompleteTvAdapter adapter;
    private SearchBarInputFragment mSearchBarInputFragment;
    private SearchKeyWordsFragment mSearchKeyWordsFragment;
    /**
     * Starts empty and is handed to the adapter; film names arrive later through
     * adapter.addMatchWords rather than through this list.
     */
    private ArrayList<String> matchWords = new ArrayList<>();
    /**
     * Both lists start empty and are swapped for new lists on the io thread in initData, so a
     * search made before the load finishes is checked against empty lists.
     */
    private List<String> illegalWordsList = new ArrayList<>();
    private List<String> lowerShelfWordsList = new ArrayList<>();

    private SearchListResultFragment mSearchListResultFragment;
    private SearchKeyWordsFragment.SearchInteractive mSearchInteractive;
    private HotSearchWordsAdapter.OnItemClickListener hotOnItemOnClickListener;

    private HotSearchFragment hotSearchFragment;

    private String str_title;

    /**
     * Stays null until promotion info loads, so a result fragment created earlier receives null.
     */
    private SearchNoDataFragment.PromoteInfo mPromoteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bykeywords);
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Must be read before initViews, which copies it into the search bar fragment's
            // arguments.
            str_title = intent.getStringExtra("str_title");
        }
        // initViews must run before initData, because the background load only fills the adapter
        // if it already exists.
        initViews();
        initData();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void initData() {
        // The single dummy item only serves to move the accept body onto an io thread through
        // observeOn; the emitted string is never used.
        Observable.just("load_data")
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String s) throws Exception {
                        ArrayList<String> maybeNames = DBFilmManager.getAllFilmeName(context);
                        illegalWordsList = DBFilmManager.getIllegalWords(context);
                        lowerShelfWordsList = DBFilmManager.getLowerShelfWords(context);

                        // The adapter is normally set by initViews before this runs, so this check
                        // only guards a changed call order.
                        if (adapter != null) {
                            adapter.addMatchWords(maybeNames);
                            adapter.addIllegalWords(illegalWordsList);
                            adapter.addLowerShelf(lowerShelfWordsList);
                        }

                        // A failed promotion load is only logged, and mPromoteInfo keeps its
                        // earlier value, which is null at first.
                        try {
                            SearchNoDataFragment.PromoteInfo info = PromoteAppHelper.Companion.loadPromoteInfo();
                            if (info != null) {
                                mPromoteInfo = info;
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }

                    }
                });
    }

    public void initViews() {
        // The adapter receives the matchWords list instance that this activity holds.
        adapter = new AutoCompleteTvAdapter(matchWords, context);
        mSearchBarInputFragment = new SearchBarInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("str_title", str_title);
        mSearchBarInputFragment.setArguments(bundle);
        mSearchBarInputFragment.setAdapter(adapter);

        // Clearing the field returns fl_his_hot to a fresh history list, and updaEditextUI empties
        // the text and removes its drawables.
        mSearchBarInputFragment.setEditextClearListener(new SearchBarInputFragment.EditextClearListener() {
            @Override
            public void goBackLastFragment() {
                setFragmentHis();
            }

            @Override
            public void updaEditextUI(EditText editText, int mEditextHasFocusType) {
                editText.setText("");
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        });

        mSearchBarInputFragment.setOnButtonClickListener(new SearchBarInputFragment.OnButtonClickListener() {
            @Override
            public void insertData(final String mSearchWorlds) {
                // A word is checked on the main thread and checked again on the io thread against
                // the lists as they stand then, so only words judged STATE_NORMAL are written to
                // search history.
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, mSearchWorlds);
                if (mSearchResult == SearchResultState.STATE_NORMAL) {
                    //update time at back Ground THREAD
                    Observable.just(mSearchWorlds)
                            .observeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, s);
                                    if (mSearchResult == SearchResultState.STATE_NORMAL) {
                                        DBSearchManager.updateSearchHistory(UtilBase.getAppContext(), s);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtil.e(throwable);
                                }
                            });
                }
            }

            @Override
            public void getResultList(String mSearchWorlds) {
                // Every search path passes the checked state and the promotion info into the
                // result fragment, together with the query.
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, mSearchWorlds);
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(mSearchWorlds, mSearchResult, mPromoteInfo);
                showSearchResult(mSearchListResultFragment, mSearchWorlds, true);
            }

            @Override
            public void doBack() {
                finish();
            }
        });

        // commitAllowingStateLoss lets the commit go through even after the state is saved,
        // accepting that the change may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_input, mSearchBarInputFragment)
                .commitAllowingStateLoss();

        // Callbacks for the history fragment; jump does nothing.
        mSearchInteractive = new SearchKeyWordsFragment.SearchInteractive() {
            @Override
            public void jump(String intent) {

            }


            @Override
            public void getResultList(String keywords) {
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, keywords);
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(keywords, mSearchResult, mPromoteInfo);
                showSearchResult(mSearchListResultFragment, keywords, true);
            }

            @Override
            public void setWordsToEditext(String words) {
                // Reaches the field through the bar fragment's root view, so this needs that
                // fragment's view to be created.
                EditText mSearchInputEditext = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
                mSearchInputEditext.setText(words);
                SearchBarInputFragment.setSelecttionLocation(mSearchBarInputFragment.getEditText());
                mSearchInputEditext.clearFocus();
            }

            @Override
            public void updateSearchTime(String mInput) {
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, mInput);
                if (mSearchResult == SearchResultState.STATE_NORMAL) {
                    // Unlike insertData, this writes history on the calling thread, not on an io
                    // thread.
                    DBSearchManager.updateSearchHistory(context, mInput);
                }
            }
        };

        // Callbacks for the hot word fragment. They mirror the history callbacks but receive a
        // list and a position instead of a word.
        hotOnItemOnClickListener = new HotSearchWordsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, List words, int position) {
                // The position must be a valid index into words; the element is turned into the
                // query with toString.
                String keywords = words.get(position).toString();
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, keywords);
                mSearchListResultFragment = SearchListResultFragment.newSearchListResultFragmentInstance(keywords, mSearchResult, mPromoteInfo);
                showSearchResult(mSearchListResultFragment, keywords, true);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void setWordToEditext(List list, int position) {
                View view = mSearchBarInputFragment.getView();
                if (view != null) {
                    EditText mSearchInputEditext = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
                    // A null list or null item leaves the text unchanged, but the selection is
                    // still placed and focus still cleared.
                    if (list != null && list.get(position) != null) {
                        mSearchInputEditext.setText(list.get(position).toString());
                    }
                    SearchBarInputFragment.setSelecttionLocation(mSearchBarInputFragment.getEditText());
                    mSearchInputEditext.clearFocus();
                }
            }

            @Override
            public void updateSearchTime(List list, int updateItem) {
                SearchResultState mSearchResult = SearchResultState.Companion.getSearchResultStat(illegalWordsList, lowerShelfWordsList, list.get(updateItem).toString());
                if (mSearchResult == SearchResultState.STATE_NORMAL) {
                    DBSearchManager.updateSearchHistory(context, list.get(updateItem).toString());
                }
            }
        };
        // History is shown first; onSetHisOrHotEvent replaces it with hot words once history
        // reports no entries.
        setFragmentHis();
    }


    /**
     * Builds a new fragment on each call, replacing whatever fl_his_hot holds, whether a result
     * list or the hot list.
     */
    private void setFragmentHis() {
        mSearchKeyWordsFragment = new SearchKeyWordsFragment();
        mSearchKeyWordsFragment.setSearchInteractive(mSearchInteractive);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_his_hot, mSearchKeyWordsFragment)
                .commitAllowingStateLoss();
    }

    private void setFragmentHot() {
        hotSearchFragment = new HotSearchFragment();
        hotSearchFragment.setOnItemClickListener(hotOnItemOnClickListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_his_hot, hotSearchFragment)
                .commitAllowingStateLoss();
    }

    /**
     * reportSearch is false only for the no-data page, so a query already reported when its result
     * list opened is not reported twice.
     */
    private void showSearchResult(Fragment fragment, String searchKeyWords, boolean reportSearch) {
        if (reportSearch) {
            SearchReportUtil.Companion.reportSearch(searchKeyWords, null);
        }
        // Posted as sticky so that a subscriber registering after the swap still receives the last
        // ControllerEvent.
        EventBus.getDefault().postSticky(new SearchListResultFragment.ControllerEvent());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_his_hot, fragment);
        transaction.commitAllowingStateLoss();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a tap outside the focused EditText hides the keyboard. Any other tap,
        // including one when the focus is not an EditText, shows it and the cursor.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                //点击空白区域，主动关闭键盘
                hideKeyBoard(true);
            } else {
                //如果软键盘显示，鼠标不是点击的非编辑框区域，不隐藏键盘
                hideKeyBoard(false);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts to ENTER both on key down and on key up, and still passes the event on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyBoard(true);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Tests the touch point against the field's rectangle in window coordinates, with strict
     * bounds so the edge counts as outside. Example: a field at left 20, top 100, width 300,
     * height 50 spans 20..320 by 100..150, so (200,120) returns false and (200,160) returns true.
     * A null or non-EditText view returns false.
     */
    public boolean isShouldHideInput(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            int location[] = {0, 0};
            //获取面输入框当前的location数组
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            return !(ev.getX() > left && ev.getX() < right &&
                    ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    public void hideKeyBoard(boolean hide) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText mSearchInputEditext = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
        if (hide) {
            // peekDecorView returns null before the decor view exists, and hiding needs that
            // view's window token.
            View localView = ((Activity) context).getWindow().peekDecorView();
            if (null != localView && localView.getWindowToken() != null && imm != null) {
                if (imm.isActive())
                    imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mSearchInputEditext.setCursorVisible(false);

        } else {
            // Flag 0 asks for the keyboard with no extra flag.
            imm.showSoftInput(mSearchInputEditext, 0);
            mSearchInputEditext.setCursorVisible(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(SearchListResultFragment.UpdateUiWhenNoDataEvent event) {
        EditText mSearchInputEditext = (EditText) mSearchBarInputFragment.getView().findViewById(R.id.et_fragment_search_input);
        Fragment searchNoDataFragment = SearchNoDataFragment.newSearchNoDataFragmentInstance(mSearchInputEditext.getText().toString(), event.getmInfo());
        showSearchResult(searchNoDataFragment, mSearchInputEditext.getText().toString(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetHisOrHotEvent(SearchKeyWordsFragment.HistoryWordsSizeEvent mHistoryWordsSizeEvent) {
        // Only a count of zero or less switches to hot words; a positive count keeps the history
        // list.
        int localSize = mHistoryWordsSizeEvent.dataSize;
        if (localSize <= 0) {
            setFragmentHot();
        }
    }
}
