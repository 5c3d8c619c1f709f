/*
 * Shows tasks in a RecyclerView: a TasksInjector picks each task's view type, creates its holder
 * and binds it, and the adapter adds one footer row of type 0 after a non-empty list when the
 * footer is enabled. refresh and loadingMore fetch on a new thread through the injector, then post
 * to a Handler. On the handler the list is replaced or extended and an update runnable runs, which
 * notifies the list, reports to the injector and sets the footer state.
 */
package com.ixtario.task.core;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtario.task.util.Constants;
import com.ixtario.task.util.TaskInfo;
import com.ixtario.task.util.TaskListResponse;
import com.ixtario.task.util.TasksInjector;
import com.ixtario.task.util.XPandLog;

import java.util.ArrayList;
import java.util.List;

/**
 * List适配器
 */
public abstract class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TasksInjector injector;
    /**
     * 任务列表数据
     */
    private List<TaskInfo> normalTasks = new ArrayList<>();

    /**
     * Created once, by the first footer view request, and reused after that; the footer methods do
     * nothing, and isLoading answers false, until it exists.
     */
    private FooterHolder footerHolder;

    /**
     * A Handler made with no arguments uses the looper of the thread that builds the adapter, so
     * list changes and notifications run there.
     */
    private Handler handler = new Handler();

    private boolean enableFooter = true;

    public TaskAdapter(TasksInjector injector, boolean enableFooter) {
        this.injector = injector;
        this.enableFooter = enableFooter;
    }

    public TasksInjector getInjector() {
        return injector;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is kept for the footer, so the injector must not return 0 for a task, or a task
        // row would receive the footer holder.
        if (viewType != 0) {
            holder = injector.createViewHolder(parent, viewType);
        } else {
            if (null == footerHolder) {
                View view = LayoutInflater.from(parent.getContext()).inflate(XPandTaskAgent.getXpand_item_footer(), parent, false);
                footerHolder = new FooterHolder(view);
            }
            holder = footerHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position equals the list size and fails this check, so only task rows are
        // bound.
        if (normalTasks.size() > position) {
            if (holder instanceof NodesTaskHolder) {
                injector.bindViewHolder((NormalTaskHolder) holder, normalTasks.get(position));
            } else {
                injector.bindViewHolder((NormalTaskHolder) holder, normalTasks.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        int normalCount = normalTasks.size();
        // With 10 tasks and the footer enabled the count is 11; with no tasks it is 0, so an empty
        // list shows no footer.
        if (enableFooter && normalCount != 0) {
            return normalCount + 1;
        }
        return normalCount;
    }

    public boolean isEnableFooter() {
        return enableFooter;
    }

    @Override
    public int getItemViewType(int position) {
        //footerHolder type 是0
        if (position == normalTasks.size()) {
            return 0;
        } else {
            TaskInfo taskInfo = normalTasks.get(position);
            return injector.getType(taskInfo);
        }
    }

    public void noMore() {
        if (null != footerHolder) {
            footerHolder.noMore();
        }
    }

    /**
     * The footer shows its loading text and spinner before the background load starts, so
     * isLoading reports true while the request runs.
     */
    public void loadingMore() {
        if (null != footerHolder) {
            footerHolder.loading();
        }
        loadMore();
    }

    public boolean isLoading() {
        if (null != footerHolder) {
            return footerHolder.getState() == FooterHolder.STATE_LOADING;
        }
        return false;
    }

    public void refresh() {
        XPandLog.d("Start refresh ...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                Pair<Integer, TaskListResponse> result = injector.refresh();
                // A full result reports onRefreshed(true). An empty result keeps the current list
                // and reports onRefreshed(false). Any other code replaces the list, reports
                // onRefreshed(false) and marks the footer as no more.
                switch (result.first) {
                    case Constants.GET_ALL: {
                        postUpdate(result.second.getData(), true, new UIUpdateRunnable(true));
                    }
                    break;
                    case Constants.GET_NULL: {
                        handler.post(new NullUpdateRunnable(true));
                    }
                    break;
                    default: {
                        postUpdate(result.second.getData(), true, new PartUIUpdateRunnable(true));
                    }
                }
            }
        }).start();
    }

    public abstract void onError(int errorCode, String errMsg);

    /**
     * Footer row with a status text and a progress bar; mState records whether it is idle, loading
     * or at the end, and starts idle.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_NO_MORE = 2;
        ProgressBar progressBar;
        TextView textView;
        private int mState = STATE_NORMAL;

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(XPandTaskAgent.getXpand_load_more_loading());
            textView = itemView.findViewById(XPandTaskAgent.getXpand_load_more_status());
        }

        public void loading() {
            synchronized (this) {
                mState = STATE_LOADING;
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText("加载中请稍后");
            progressBar.setVisibility(View.VISIBLE);
        }

        public void noMore() {
            synchronized (this) {
                mState = STATE_NO_MORE;
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText("已经到底了");
            progressBar.setVisibility(View.GONE);
        }

        public int getState() {
            return mState;
        }
    }

    /**
     * Runs on the handler after a partial result: notifies the list, reports to the injector, then
     * marks the footer as no more in both the refresh and the load-more case.
     */
    public class PartUIUpdateRunnable implements Runnable {
        boolean isRefresh = true;

        public PartUIUpdateRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            TaskAdapter.this.notifyDataSetChanged();
            if (isRefresh) {
                injector.onRefreshed(false);
            } else {
                injector.onMoreLoaded();
            }

            noMore();
        }
    }

    /**
     * Runs when a fetch returned no data: the list is left as it is, and only a load-more also
     * marks the footer as no more.
     */
    public class NullUpdateRunnable implements Runnable {
        boolean isRefresh = true;

        public NullUpdateRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            if (isRefresh) {
                injector.onRefreshed(false);
            } else {
                injector.onMoreLoaded();
                noMore();
            }
        }
    }

    /**
     * Runs after a full result: notifies the list, then on refresh reports success, or on
     * load-more marks the footer as no more before calling onMoreLoaded.
     */
    public class UIUpdateRunnable implements Runnable {
        boolean isRefresh = true;

        public UIUpdateRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            TaskAdapter.this.notifyDataSetChanged();
            if (isRefresh) {
                injector.onRefreshed(true);
            } else {
                noMore();
                injector.onMoreLoaded();
            }
        }
    }

    private void loadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //load more
                Pair<Integer, TaskListResponse> result = injector.loadMore();
                if (null == result) {
                    handler.post(new NullUpdateRunnable(false));
                    return;
                }
                switch (result.first) {
                    case Constants.GET_ALL: {
                        postUpdate(result.second.getData(), false, new UIUpdateRunnable(false));
                    }
                    break;
                    case Constants.GET_NULL: {
                        handler.post(new NullUpdateRunnable(false));
                    }
                    break;
                    default: {
                        postUpdate(result.second.getData(), false, new PartUIUpdateRunnable(false));
                    }

                }
                // The error is posted after the data update on the same handler, so the update
                // runs first; a non-zero code reaches onError with an empty message.
                int errorCode = result.second.getCode();
                if (errorCode != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError(errorCode, "");
                        }
                    });
                }
            }
        }).start();
    }

    private void postUpdate(final List<TaskInfo> data, final boolean replace, final Runnable update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Replace stores the given list object itself, so later load-more pages are
                // appended into that same list.
                if (replace) {
                    normalTasks = data;
                } else {
                    normalTasks.addAll(data);
                }
                update.run();
            }
        });
    }

    public void notifyUpdate(TaskInfo taskInfo) {
        // indexOf matches by equals and takes the first match; a task not in the list gives -1 and
        // no notification.
        int pos = normalTasks.indexOf(taskInfo);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }
}
