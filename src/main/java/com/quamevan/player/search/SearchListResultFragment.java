/*
 * Shows the films matching a search word in an offset/limit paged list, or shows a notice or
 * promoted-app view when the search is blocked or finds nothing. A FilterListManager drives the
 * paging. For each page, its loadData callback queries the film database, and onLoaded posts a
 * ListUpdateEvent that notifyOnMainThread handles to choose between the list and the notice. The
 * list is only set up once a sticky ControllerEvent supplies the item controller. The static
 * filterListManager is shared by all instances and replaced by each new one, and the ids carried
 * by ListUpdateEvent tie events to that manager.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.FilterItemController;
import com.quamevan.player.filter.FilterListManager;
import com.google.gson.Gson;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchListResultFragment extends Fragment {

    /**
     * Static and overwritten by every constructor call, so it refers to the most recently created
     * fragment's manager; initView, ListUpdateEvent and notifyOnMainThread all use this one.
     */
    private static FilterListManager filterListManager;
    /**
     * The manager this instance created, kept so onDestroyView cancels its own loading even after
     * a newer fragment has replaced the static field.
     */
    private final FilterListManager ownListManager;
    private Context context;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Number of list updates handled so far; 0 marks the first one, the only one where a search
     * without matches shows the promotion.
     */
    private int pageCount = 0;
    private String search_words;
    private FilterItemController videoDisplayInterface;
    /**
     * Stays STATE_NORMAL if no arguments were set.
     */
    private SearchResultState resultState = SearchResultState.STATE_NORMAL;
    /**
     * Promotion info from the arguments, or filled in by the first successful network load so that
     * later events reuse it.
     */
    private SearchNoDataFragment.PromoteInfo rawPromoteInfo = null;
    private String keyWords = "";
    private ConstraintLayout view_illegal;
    /**
     * Set once any list update reports a state other than NONE; notifyOnMainThread clears it after
     * switching back to the list.
     */
    private boolean hasMatchedData;

    public SearchListResultFragment() {
        filterListManager = new FilterListManager();
        ownListManager = filterListManager;
    }

    /**
     * 实例化碎片，并传入搜索词、搜索结果状态和推荐应用信息
     *
     * @return：返回一个碎片实例化类
     */
    public static SearchListResultFragment newSearchListResultFragmentInstance(String keyWords, SearchResultState resultState, SearchNoDataFragment.PromoteInfo info) {

        SearchListResultFragment searchListResultFragment = new SearchListResultFragment();

        //创建碎片的数据管理器
        Bundle bundle = new Bundle();
        // Keys must match those read in onCreateView. PROMOTE_INFO is left out when info is null,
        // so getParcelable then returns null and the promotion is fetched over the network when
        // needed.
        bundle.putString("KEY_WORDS", keyWords);
        bundle.putSerializable("SEARCH_RESULT_STATE", resultState);
        if (info != null) {
            bundle.putParcelable("PROMOTE_INFO", info);
        }

        //向碎片管理器设置数据
        searchListResultFragment.setArguments(bundle);

        return searchListResultFragment;
    }

    /**
     * 保存碎片依附的上下文
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        this.context = context;
    }

    /**
     * 生成碎片视图,并读取碎片参数
     *
     * @param inflater：文件加载器。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载碎片布局视图
        View rootView = inflater.inflate(R.layout.fragment_search_result_layout, null);

        //获取视图控件
        mSwipeRefreshLayout = rootView.findViewById(R.id.SwipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        view_illegal = rootView.findViewById(R.id.cl_view_illegal);

        //获取碎片数据管理器
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyWords = bundle.getString("KEY_WORDS");
            resultState = (SearchResultState) bundle.getSerializable("SEARCH_RESULT_STATE");
            rawPromoteInfo = bundle.getParcelable("PROMOTE_INFO");
        }

        // Registration lasts until onDestroy, outliving the view. On first registration EventBus
        // delivers any sticky ControllerEvent straight to onEventReceiveController. When the view
        // is recreated while the fragment is still registered, that sticky event is fetched and
        // replayed by hand so initView binds the new RecyclerView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else {
            ControllerEvent stickyEvent = EventBus.getDefault().getStickyEvent(ControllerEvent.class);
            if (stickyEvent != null) {
                onEventReceiveController(stickyEvent);
            }
        }
        //返回碎片视图
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePromoteBt();
    }

    private void updatePromoteBt() {
        // Returns early when detached, when there is no promotion info, or when there is no
        // keyword to format it with.
        if (getContext() == null) {
            return;
        }
        if (rawPromoteInfo == null) {
            return;
        }
        if (TextUtil.isEmpty(keyWords)) {
            return;
        }
        SearchNoDataFragment.PromoteInfo mInfo = PromoteAppHelper.Companion.formatPromoteInfo(rawPromoteInfo, keyWords);
        UtilBase.isAppInstalled(getContext(), mInfo.getData().getPackageName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onDestroyView is what lets onCreateView find the
        // fragment still registered after a view rebuild.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 初始化配置视图控件数据等
     *
     * @param search_words：搜索词汇
     */
    public void initView(String search_words) {
        // Binds the static manager to the current views; it calls loadData for each page with an
        // offset and limit and reports each result to onLoaded.
        filterListManager.init(recyclerView, mSwipeRefreshLayout, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int offset, int limit) {

                List<FilmDBUtil.FilmInfo> filmList = new ArrayList<>();
                try {

                    if (videoDisplayInterface != null) {
                        videoDisplayInterface.setActivity(getActivity());//设置碎片依附的界面
                    }

                    //保存搜索词汇
                    SearchListResultFragment.this.search_words = search_words;

                    //根据偏移位置和数据的数量限制，查找数据库中的数据
                    filmList = DBFilmManager.loadVideoInfoBySearchWords(context, SearchListResultFragment.this.search_words, offset, limit,
                            videoDisplayInterface == null ? null : videoDisplayInterface.getDisplayStateMap());

                } catch (Exception e) {
                    // On failure the empty list created above is returned, so the page reads as
                    // having no items.
                    e.printStackTrace();
                    LogUtil.e(e, e.getMessage());
                }

                return filmList;
            }

            @Override
            public void onLoaded(boolean hasMore, List<FilmDBUtil.FilmInfo> videoInfoList, FilterListManager.UIUpdateEvent.LOADED_STATE loadedStated, int offset) {
                // The MAIN subscriber receives this on the main thread whatever thread onLoaded
                // runs on; the event is stamped with the judge id current at this moment.
                EventBus.getDefault().post(new ListUpdateEvent(hasMore, videoInfoList, loadedStated));
            }
        }, "ad_search_open");

        filterListManager.initView(context, true, 10, videoDisplayInterface, true, 1, 1);

    }

    /**
     * 更新列表
     *
     * @param listUpdateEvent：列表更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(ListUpdateEvent listUpdateEvent) {

        // Drops events stamped with a judge id other than the static manager's current one.
        if (listUpdateEvent.id != filterListManager.getJudgeId()) {
            return;
        }
        if (!hasMatchedData && listUpdateEvent.loadedStated != FilterListManager.UIUpdateEvent.LOADED_STATE.NONE) {
            hasMatchedData = true;
        }
        // Example: a first event with state NONE in a normal search leaves hasMatchedData false
        // with pageCount 0, so this branch shows the promotion, while a later NONE event
        // (pageCount 1) takes neither branch. A first event with any other state sets
        // hasMatchedData and takes the else-if branch. STATE_ILLEGAL and STATE_LOWER_SHELF always
        // come here.
        if (resultState == SearchResultState.STATE_ILLEGAL || resultState == SearchResultState.STATE_LOWER_SHELF
                || (!hasMatchedData && pageCount == 0)) {
            if (rawPromoteInfo != null) {
                fillPromoteUI(resultState, rawPromoteInfo);
            } else {
                // Without cached info, the info is fetched, the JSON body is parsed with Gson, the
                // UI is filled, and the result is cached in rawPromoteInfo so later events skip
                // the request; an unsuccessful response or a null body only shows an error toast.
                PromoteAppHelper.Companion.loadPromoteInfoAsync(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            String result = response.body();
                            if (result != null) {
                                Gson gson = new Gson();
                                SearchNoDataFragment.PromoteInfo info = gson.fromJson(result, SearchNoDataFragment.PromoteInfo.class);
                                fillPromoteUI(resultState, info);
                                rawPromoteInfo = info;
                                return;
                            }
                        }
                        ToastUtils.show("获取推荐应用信息错误");
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogUtil.e(t);
                        ToastUtils.show("获取推荐应用信息错误: " + t.getMessage());
                    }
                });
            }
        } else if (hasMatchedData) {
            // Switches back from the notice to the list and clears the flag, so a later event must
            // again report a non-NONE state to repeat this.
            view_illegal.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            hasMatchedData = false;
        }

        // Refreshing stops and pageCount advances for every accepted event, whichever branch ran.
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);//结束刷新
        pageCount++;

    }

    private void fillPromoteUI(SearchResultState resultState, SearchNoDataFragment.PromoteInfo info) {
        // For the two blocked states info is not used: the list is hidden and the notice shows the
        // tip string for that state. Otherwise the no-data UI is left to subscribers of
        // UpdateUiWhenNoDataEvent.
        if (resultState == SearchResultState.STATE_ILLEGAL || resultState == SearchResultState.STATE_LOWER_SHELF) {
            //进行非法操作，修改ui界面
            mSwipeRefreshLayout.setVisibility(View.GONE);
            view_illegal.setVisibility(View.VISIBLE);
            final TextView tipsTxt = view_illegal.findViewById(R.id.tv_tips);
            tipsTxt.setText(resultState == SearchResultState.STATE_ILLEGAL ? context.getResources().getString(R.string.illegal_search_word) : context.getResources().getString(R.string.lower_shelf_search_word));
        } else {
            //消息通知跟新UI
            EventBus.getDefault().post(new UpdateUiWhenNoDataEvent(info));
        }
    }

    /**
     * 绑定视频控制接口
     *
     * @param controllerEvent：控制接口事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceiveController(ControllerEvent controllerEvent) {

        // Also reached through the manual replay in onCreateView; each call rebinds the list to
        // the current views via initView.
        videoDisplayInterface = controllerEvent.controller;

        if (videoDisplayInterface != null) {
            videoDisplayInterface.setActivity(getActivity());//设置碎片依附的界面
        }

        //初始化视图
        initView(keyWords);
    }

    /**
     * 视图销毁时取消列表加载
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only this instance's own manager, leaving a newer fragment's static one running.
        if (ownListManager != null) {
            ownListManager.cancel();
        }
    }


    public static class ControllerEvent {

        /**
         * Null when the event was built with the no-argument constructor, in which case initView
         * still runs without a controller.
         */
        FilterItemController controller;

        public ControllerEvent() {

        }

        public ControllerEvent(FilterItemController controller) {
            this.controller = controller;
        }
    }

    public static class ListUpdateEvent extends FilterListManager.UIUpdateEvent {
        public ListUpdateEvent(boolean hasMore, List<FilmDBUtil.FilmInfo> videoInfoList, LOADED_STATE state) {
            // The judge id is read from the static manager when the event is built, and
            // notifyOnMainThread later compares against it.
            super(hasMore, videoInfoList, state, filterListManager.getJudgeId());
        }
    }

    /**
     * 当无数据时事件
     */
    public class UpdateUiWhenNoDataEvent {
        /**
         * Promotion info for the no-data view, posted by fillPromoteUI; no subscriber in this
         * class receives it.
         */
        private SearchNoDataFragment.PromoteInfo mInfo;

        public UpdateUiWhenNoDataEvent(SearchNoDataFragment.PromoteInfo mInfo) {
            this.mInfo = mInfo;
        }

        public SearchNoDataFragment.PromoteInfo getmInfo() {
            return mInfo;
        }

        public void setmInfo(SearchNoDataFragment.PromoteInfo mInfo) {
            this.mInfo = mInfo;
        }
    }

}
