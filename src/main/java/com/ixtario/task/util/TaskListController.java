/*
 * Drives a fragment's task list: it inflates one of two layouts depending on the fragment's item
 * limit, wires a RecyclerView to a TaskAdapter and a callback object, and forwards lifecycle
 * events to that callback. Calls must follow the fragment's order, onCreateView then
 * onViewCreated, because onViewCreated builds the adapter that refresh, the scroll listener and
 * the callbacks all use. A limit above zero gives a fixed-size list with a detached refresh layout
 * and no nested scrolling. Zero or less gives a pageable list whose layout supplies the
 * pull-to-refresh view. Login expiry reported by either the callback or the adapter clears the
 * stored login and tells the fragment.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtario.task.core.TaskAdapter;
import com.ixtario.task.core.TaskFragment;
import com.ixtario.task.core.TaskListView;
import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.ui.ColorFullToast;
import com.ixtario.task.ul.ErrorCodes;

public class TaskListController {
    private TaskListView taskListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the constructing thread's Looper, so the controller must be built on a thread
     * that has one, normally the main thread; refresh posts its delayed work here.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until initTaskView builds it; the lifecycle forwards check for null, but refresh
     * and the callbacks assume it exists.
     */
    private TaskAdapter adapter;

    private TaskFragment taskFragment;

    public TaskListController(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    public Context getContext() {
        return taskFragment.getContext();
    }

    /**
     * Picks the layout by limit: a positive limit inflates the limited layout, otherwise the full
     * one. If the limited layout id reads 0, the package name is handed to the agent and the id is
     * read again; a second 0 returns null with nothing inflated.
     */
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int itemsLimit = taskFragment.getItemsLimit();
        // Fills the agent's shared application context on first use; TaskRequest.build reads it
        // later.
        if (XPandTaskAgent.appContext == null) {
            XPandTaskAgent.appContext = getContext().getApplicationContext();
        }
        if (getContext() != null && XPandTaskAgent.getXpand_fg_tasks_with_limit() == 0) {
            XPandTaskAgent.setResPackageName(getContext().getPackageName());
        }

        if (XPandTaskAgent.getXpand_fg_tasks_with_limit() == 0) {
            XPandLog.d("缺少资源文件");
            return null;
        }

        XPandLog.d("onCreateView with limit:", itemsLimit);
        if (itemsLimit > 0) {
            if (XPandTaskAgent.getXpand_fg_tasks_with_limit() == 0) {
                Toast.makeText(getContext(), "加载任务列表页面组件失败！", Toast.LENGTH_LONG).show();
            }
            return inflater.inflate(XPandTaskAgent.getXpand_fg_tasks_with_limit(), container, false);
        } else {
            if (XPandTaskAgent.getXpand_fg_tasks() == 0) {
                Toast.makeText(getContext(), "加载任务列表页面组件失败！", Toast.LENGTH_LONG).show();
            }
            return inflater.inflate(XPandTaskAgent.getXpand_fg_tasks(), container, false);
        }
    }

    /**
     * Must run on the view returned by onCreateView: it finds the list, chooses the refresh
     * layout, builds the adapter and schedules the first load. Without a list view or a context it
     * returns early and adapter stays null.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        taskListView = view.findViewById(XPandTaskAgent.getXpand_tasks());

        if (taskListView == null) {
            Toast.makeText(getContext(), "加载任务列表组件失败！", Toast.LENGTH_LONG).show();
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // A limited list has no pull-to-refresh in its layout, so an unattached instance is
        // created only to give the spinner and enable calls below a target.
        if (taskFragment.getItemsLimit() <= 0) {
            swipeRefreshLayout = view.findViewById(XPandTaskAgent.getXpand_task_refresh());
        } else {
            swipeRefreshLayout = new SwipeRefreshLayout(context);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        });

        // The listener above reads adapter only when a refresh fires, so it can be registered
        // before initTaskView assigns it.
        initTaskView();

        refresh();

        // checkInit runs only when the agent reports debug mode.
        if (XPandTaskAgent.isDebug()) {
            checkInit();
        }
    }

    /**
     * Waits 300 ms, then shows the spinner and reloads through the adapter; both adapter and
     * swipeRefreshLayout must already be set, so this must follow onViewCreated.
     */
    public void refresh() {
        XPandLog.d("Start refresh task ...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                adapter.refresh();
            }
        }, 300);
    }

    /**
     * Adds a divider decoration and, only when the list has no adapter yet, builds the layout
     * manager, callback object and adapter and hooks up paging on scroll. The decoration is added
     * outside that check, so each call adds one more.
     */
    public void initTaskView() {
        if (getContext() == null) {
            return;
        }
        XItemDecoration xItemDecoration =
                new XItemDecoration(getContext(), 1, 1, 1, 0, Color.parseColor("#dadada"), 0, 0
                        , 0, 0);
        taskListView.addItemDecoration(xItemDecoration);
        if (taskListView.getAdapter() == null) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false);
            // The callback the adapter reports through; each override routes an event to the
            // fragment, the adapter or the refresh layout.
            TasksInjector injector = new TasksInjector(taskFragment.getImageLoader()) {

                @Override
                void showSucceedToast(TaskInfo task) {
                    // The fragment can take over the success message by returning true; on false
                    // the default toast shows the task name and award.
                    if(!taskFragment.onTaskFinished(task.getTaskiid(),task.getTaskname(),task.getAward())){
                        ColorFullToast.showToast(getContext(), "恭喜完成" + task.getTaskname() + "任务: +" + task.getAward()
                                , false, 0, 0);
                    }

                }

                @Override
                public void updateTaskStatus(TaskInfo task) {
                    adapter.notifyUpdate(task);
                }

                @Override
                public Context getContext() {
                    return TaskListController.this.getContext();
                }

                @Override
                public void onRefreshed(boolean hasMoreData) {
                    XPandLog.d("onRefreshed:", hasMoreData);
                    swipeRefreshLayout.setRefreshing(false);
                    if (hasMoreData) { // 有下一页数据，继续加载
                        if (adapter.isEnableFooter()) {
                            if (linearLayoutManager.findLastVisibleItemPosition() ==
                                    adapter.getItemCount() - 1) {
                                if (adapter.getItemCount() > 0) {   // 避免一个数据都没有同时弹出
                                    swipeRefreshLayout.setEnabled(false);
                                    adapter.loadingMore();  // 继续调用
                                }
                            }
                        }
                    } else {            // 没有下一页数据
                        adapter.noMore();
                    }
                    if (!adapter.isEnableFooter()) {     // 没有footer时按全部条目数通知
                        taskFragment.onRefreshed(adapter.getItemCount());
                    } else {
                        // With a footer the last position is the footer itself, so 11 positions
                        // report 10 tasks.
                        taskFragment.onRefreshed(adapter.getItemCount() - 1);
                    }
                }

                @Override
                public void onMoreLoaded() {
                    swipeRefreshLayout.setEnabled(true);
                }

                @Override
                public void onError(int type, int code, String reason) {
                    XPandLog.d("onError:", type, code, reason);
                    // Code 6 clears the stored login before notifying. For other codes only types
                    // 0 and 2 reach the fragment; any other type is only logged.
                    if (code == ErrorCodes.TOKEN_EXPIRED) {        // 登录失效
                        XPandTaskAgent.clearLoginHistory();
                        taskFragment.onLoginExpired();
                    } else {
                        if (type == Constants.FUNC_REFRESH) {
                            taskFragment.onError(type, code, reason);
                        } else if (type == Constants.FUNC_REPORT) {
                            taskFragment.onError(type, code, reason);
                        }
                    }
                }

                @Override
                public int getLimit() {
                    return taskFragment.getItemsLimit();
                }

                @Override
                public int getBaseTypeIdentify() {
                    return 0;
                }
            };
            // The second argument is true only for the unlimited list. Errors the adapter raises
            // itself act only on login expiry; every other code is just logged.
            adapter = new TaskAdapter(injector, taskFragment.getItemsLimit() <= 0) {
                @Override
                public void onError(int errorCode, String reason) {
                    XPandLog.d("onError:", errorCode, reason);
                    if (errorCode == ErrorCodes.TOKEN_EXPIRED) {        // 登录失效
                        XPandTaskAgent.clearLoginHistory();
                        taskFragment.onLoginExpired();
                    }
                }
            };

            // A limited list does not take part in nested scrolling with its parent.
            if (taskFragment.getItemsLimit() > 0) {
                taskListView.setNestedScrollingEnabled(false);
            }
            taskListView.setAdapter(adapter);
            taskListView.setLayoutManager(linearLayoutManager);
            taskListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Paging on scroll needs the footer, no refresh in progress and no load
                    // already running, which keeps repeated scroll events from starting
                    // overlapping loads.
                    if (adapter.isEnableFooter() && !swipeRefreshLayout.isRefreshing() &&
                            !adapter.isLoading()) {
                        if (linearLayoutManager.findLastVisibleItemPosition() ==
                                adapter.getItemCount() - 1) {
                            if (adapter.getItemCount() > 0) {   // 避免一个数据都没有同时弹出
                                swipeRefreshLayout.setEnabled(false);
                                adapter.loadingMore();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * For a limited list, reloads when the callback reports it was paused; isPaused is read before
     * onResume is forwarded.
     */
    public void onResume() {
        if (adapter != null) {
            if (adapter.getInjector().getLimit() > 0 && adapter.getInjector().isPaused()) {
                refresh();
            }
            adapter.getInjector().onResume();
        }
    }

    /**
     * Pause, start, stop and resume reach the callback object only once an adapter exists.
     */
    public void onPause() {
        if (adapter != null) {
            adapter.getInjector().onPause();
        }
    }

    public void onStart() {
        if (adapter != null) {
            adapter.getInjector().onStart();
        }
    }

    public void onStop() {
        if (adapter != null) {
            adapter.getInjector().onStop();
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

    }

    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Nullable
    public Object getEnterTransition() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns a boxed null, so a caller that unboxes it into boolean gets a NullPointerException.
     */
    public Boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return null;
    }


    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

    }

    public void onAttach(Context context) {

    }

    public void onDestroyView() {

    }
    private void checkInit() {
    }
}
