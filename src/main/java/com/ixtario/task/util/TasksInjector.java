/*
 * Loads a paged task list from the server, builds the list rows that show the tasks, and follows
 * each task the user launches until it can be reported as done. A click records the task in
 * currentTask and opens the target app or package. The host's onPause then starts a timer and
 * schedules foreground checks, and the host's onResume compares the elapsed time with the task's
 * required seconds. The shared taskState decides whether a completion report is sent, has already
 * been sent, or failed. Reports run on background threads, and their results come back through a
 * Handler that is bound to the constructing thread.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtario.task.core.ImageLoader;
import com.ixtario.task.core.NodesTaskHolder;
import com.ixtario.task.core.NormalTaskHolder;
import com.ixtario.task.core.TaskError;
import com.ixtario.task.core.TaskInterface;
import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.ui.ColorFullToast;
import com.ixtario.task.ul.ErrorCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses provide getContext, getLimit, getBaseTypeIdentify, onError and updateTaskStatus,
 * which the methods below call at fixed points in the flow.
 */
public abstract class TasksInjector implements TaskInterface {
    /**
     * getContext is called before any subclass fields are set, so the user agent stays null when
     * no context is available yet, and a null user agent is then passed to every task request.
     */
    public TasksInjector(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        if(getContext() != null) {
            ua = Util.getUserAgent(getContext());
        }
    }
    /**
     * Page size used when getLimit returns zero or a negative value.
     */
    public static final int pageCount = 10;
    private ImageLoader imageLoader;
    /**
     * Both handlers bind to the Looper of the thread that builds the injector, so their posted
     * runnables run there. handler carries the timed checks and reportHandler carries the report
     * results.
     */
    private Handler handler = new Handler(), reportHandler = new Handler();
    /**
     * Makes completion reports run one at a time, even when several report threads are started
     * close together.
     */
    private ReentrantLock reportLock = new ReentrantLock();
    private TasksInjector delegate;
    private int pageNum;
    private TaskInfo currentTask;
    private long beginTime;
    /**
     * Holds one of the STATE_ values below, or a failed report's server code plus
     * STATE_REPORT_FAILED.
     */
    private AtomicInteger taskState = new AtomicInteger(0);
    /**
     * A failed report is stored as its code offset by 10000, which keeps it apart from the small
     * states. For example, code 3 is stored as 10003, and onResume subtracts 10000 to get 3 back.
     */
    private final int STATE_NONE = 0, STATE_DONE = 1, STATE_INTERRUPTED = 2, STATE_LEAVE_EARLIER = 3, STATE_REPORTING = 4, STATE_REPORT_FAILED = 10000;
    private String errDes = "";
    private  final String accentColor = "#f04649", ignoreColor = "#c0c0c0";
    private String ua;

    /**
     * Falls back to this instance when no delegate is set, so callers always get a usable
     * injector.
     */
    public TasksInjector getDelegate() {
        if(delegate == null) {
            return this;
        }
        return delegate;
    }

    /**
     * Always asks for page 0 and uses getLimit when it is positive, otherwise pageCount.
     */
    public final Pair<Integer, TaskListResponse> refresh() {
        int limit = getLimit() > 0 ? getLimit() : pageCount;
        return loadTasks(limit, 0);
    }

    /**
     * Requests the page after the last one that returned data. A null response body becomes null
     * here, which tells the caller there is nothing more to add.
     */
    public final Pair<Integer, TaskListResponse> loadMore() {
        int limit = getLimit() > 0 ? getLimit() : pageCount;
        Pair<Integer, TaskListResponse> ret = loadTasks(limit, pageNum + 1);
        if(ret.second != null) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Fetches one page under the instance lock, using the stored token and user id. It returns a
     * tag describing how full the page is, plus the response, and on failure it calls onError with
     * the refresh or load-more function id, chosen by whether pageNum is 0.
     */
    public final Pair<Integer, TaskListResponse> loadTasks(int limit, int pageNum) {
        synchronized (this) {
            XPandLog.d("Load tasks  ...");
            Pair<TaskError, TaskListResponse> ret = ApiHelper.getTasks(SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_TOKEN", ""), SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_SDK_USR_IID", 0L).longValue(), ua, limit, pageNum);
            TaskListResponse resp = ret.second;
            // Success needs a zero transport code and a zero body code. A zero transport code with
            // a missing body is also treated as success and returns GET_NULL with no response.
            if (ret.first.code == 0 && (resp == null || resp.getCode() == 0)) {
                if (resp != null) {
                    int tag = Constants.GET_NULL;
                    if (resp.getData() == null) {
                        resp.setData(new ArrayList<TaskInfo>());
                    } else {
                        // The page counter only moves forward when the server actually sent data,
                        // so a failed or empty load-more retries the same next page.
                        this.pageNum = pageNum;
                        // The tag is taken from the count before filtering. With a limit of 10,
                        // ten rows returned and four removed by the filter, the tag is still
                        // GET_ALL while only six rows remain.
                        if (resp.getData().size() >= limit) {
                            tag = Constants.GET_ALL;
                        } else if (resp.getData().size() != 0) {
                            tag = Constants.GET_PART;
                        }
                        resp.setData(XPandTaskAgent.isFilterNotInstalled() ? filteredNotInstalledTasks(resp.getData()): resp.getData());
                    }
                    return new Pair<>(tag, resp);
                } else {
                    return new Pair<>(Constants.GET_NULL, null);
                }
            } else {
                // A zero transport code reaching this branch means the body exists and its code
                // was non-zero, so resp cannot be null here.
                if(ret.first.code != 0) {
                    onError(pageNum == 0 ? Constants.FUNC_REFRESH : Constants.FUNC_LOAD_MORE, ret.first.code, ret.first.msg);
                } else {
                    onError(pageNum == 0 ? Constants.FUNC_REFRESH : Constants.FUNC_LOAD_MORE, resp.getCode(), "");
                }
                return new Pair<>(Constants.GET_NULL, null);
            }
        }
    }

    /**
     * Builds a new list and leaves the input list unchanged. The installed-package list is read
     * once per call and checked for each task.
     */
    public final List<TaskInfo> filteredNotInstalledTasks(List<TaskInfo> data) {
        List<String> installedPacks = Util.getInstalledPackages(XPandTaskAgent.getAppContext());
        List<TaskInfo> dst = new ArrayList<>();
        for(TaskInfo task: data) {
            // mini program tasks (type 1) run inside WeChat and are always kept
            if(task.getTasktype() == Constants.TASK_TYPE_XCX || installedPacks.contains(task.getPackageName())) {
                dst.add(task);
            }
        }
        return dst;
    }

    /**
     * Gives rows with a description the id base + layoutType + 1 and rows without one base +
     * layoutType + 2. For example, with base 100 and layoutType 0, the ids are 101 and 102.
     */
    public final int getType(@NonNull TaskInfo task) {
        if(Util.isEmpty(task.getDes())) {
            return getBaseTypeIdentify() + task.getLayoutType() + 2;
        }
        return getBaseTypeIdentify() + task.getLayoutType() + 1;
    }

    /**
     * Only the exact id base + 1 gets the layout with a description. Every other id, including
     * those made from a non-zero layoutType, gets the layout without one.
     */
    public final int getLayout(int viewType) {
        if(viewType == getBaseTypeIdentify() + 1) {
            return XPandTaskAgent.getXpand_item_normal_task();
        }
        return XPandTaskAgent.getXpand_item_normal_task_no_des();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Uses the same base + 1 test as getLayout, so the holder class always matches the inflated
     * layout.
     */
    @NonNull
    public final NormalTaskHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
          if(viewType == getBaseTypeIdentify() + 1) {
              View item = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
               return new NormalTaskHolder(item, imageLoader);
          } else {
              View item = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
              return new NodesTaskHolder(item, imageLoader);
          }
    }

    public final void bindViewHolder(@NonNull NormalTaskHolder holder, @NonNull TaskInfo normalTask) {
        holder.bind(normalTask);
        // A fresh listener is made on every bind, so its debounce state belongs to that bind of
        // that task.
        holder.itemView.setOnClickListener(new TaskClickListener(normalTask));
    }

    /**
     * Guards one task's clicks. Finished tasks only show a toast, a missing usage-access
     * permission on API 24 and above opens the permission dialog, and all other clicks are
     * debounced before the task is reported and launched.
     */
    private class TaskClickListener implements View.OnClickListener {
        /**
         * Starts at construction time with a zero delay, so the first click passes as soon as any
         * time has gone by. Each accepted click then sets an 800 ms gap.
         */
        private long lastClickTime = System.currentTimeMillis();
        private int delay = 0;
        public TaskClickListener(TaskInfo task) {
            this.task = task;
        }
        private TaskInfo task;
        @Override
        public void onClick(View v) {
            // Any non-zero status means the task is already completed.
            if(task.getStatus() != 0.0F) {
                ColorFullToast.showToast(getContext(), task.getTaskname() + "任务已完成，可以试试其他任务！", false, 0 ,0);
            } else {
                if( Build.VERSION.SDK_INT >= 24 && MyProcessManager.missCheckTopPermission(getContext())) {
                    showPermissionDialog(v.getContext());
                } else {
                    // The time is checked again inside the lock, so two clicks that race past the
                    // first test still start the task only once.
                    if(System.currentTimeMillis() - lastClickTime > delay) {
                        synchronized (this) {
                            if(System.currentTimeMillis() - lastClickTime > delay) {
                                lastClickTime = System.currentTimeMillis();
                                delay = 800;
                                reportClick(task);
                                onTaskClick(v, task);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * currentTask is set and the state reset only after the launch path succeeds. For the
     * deep-link type that means the app actually opened, and for the XCX type it means the
     * required package is installed. Any other task type does nothing.
     */
    public final void onTaskClick(View v, @NonNull TaskInfo normalTask) {
        XPandLog.d("Click task");
        switch (normalTask.getTasktype()) {
            case Constants.TASK_TYPE_DEEP_LINK:
                if (Util.openApp(v.getContext(), normalTask.getDeeplink())) {
                    synchronized (this) {
                        this.currentTask = normalTask;
                        errDes = "";
                        taskState.set(STATE_NONE);
                    }
                } else {
                    Toast.makeText(v.getContext(), "抱歉未能打开对应的应用！", Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.TASK_TYPE_XCX:
                if (Util.isInstalled(v.getContext(), "com.tencent.mm")) {
                    synchronized (this) {
                        this.currentTask = normalTask;
                        errDes = "";
                        taskState.set(STATE_NONE);
                    }
                    // The task id is turned into text by appending an empty string before it is
                    // handed to the launcher.
                    Util.openWeiXinSApp(v.getContext(), normalTask.getTaskiid() + "", normalTask.getAppid(), normalTask.getOrginid(), normalTask.getJumppath());
                } else {
                    Toast.makeText(v.getContext(), "手机尚未安装微信，无法进行小程序任务，请安装后重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Called from onPause, when the user leaves for the task's app. It restarts the timer and
     * schedules delayRunnable useTime seconds plus 2 s later. For example, a 30 s task is checked
     * at 32000 ms.
     */
    public final void startTask() {
        startTimer();
        synchronized (this) {
            if (currentTask != null && currentTask.getUseTime() > 0) {
                handler.removeCallbacks(delayRunnable);
                handler.postDelayed(delayRunnable, currentTask.getUseTime() * 1000 + 2000);
                if(currentTask.getUseTime() > 10) {
                    // Math.random is in [0, 1), so the factor falls between 0.4 and 0.9. For a 30
                    // s task, realDelay therefore lands between 15000 and 30000 ms.
                    double factor = 0.9 - Math.abs(0.5 - Math.random());
                    handler.removeCallbacks(checkRunnable);
                    long realDelay = (long)(currentTask.getUseTime() * 1000 * factor) + 3000;
                    checkRunnable.setDelayTime(realDelay);
                    // The early check is configured on every version but is only posted below API
                    // 24 (N).
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        handler.postDelayed(checkRunnable, realDelay);
                    }
                }
                if(XPandTaskAgent.isDebug()) {
                    Toast.makeText(getContext(),"[DEBUG] Task started", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Marks the task interrupted and cancels both pending checks when the task's package, or the
     * fixed package for XCX tasks, is not reported as the top app within delayTime.
     */
    private class CheckRunnable implements Runnable{
        long delayTime = 0L;
        public void setDelayTime(long delay) {
            // Stores the delay plus one millisecond as the look-back window passed to isTopApp.
            this.delayTime = delay + 1;
        }
        @Override
        public void run() {
            if (currentTask == null) return;
            final TaskInfo task = currentTask;
            if(task.getTasktype() == Constants.TASK_TYPE_XCX) {
                if(!MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), "com.tencent.mm", delayTime)) {
                    handler.removeCallbacks(delayRunnable);
                    handler.removeCallbacks(checkRunnable);
                    synchronized (TasksInjector.this) {
                        taskState.set(STATE_INTERRUPTED);
                    }
                }
            } else {
                if(!MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), task.getPackageName(), delayTime)) {
                    handler.removeCallbacks(delayRunnable);
                    handler.removeCallbacks(checkRunnable);
                    synchronized (TasksInjector.this) {
                        taskState.set(STATE_INTERRUPTED);
                    }
                }
            }
        }
    }

    private CheckRunnable checkRunnable = new CheckRunnable();

    /**
     * Runs after the task's required time. It checks the matching package over a window of useTime
     * * 1000 + 3000 ms, which is one second wider than its own posting delay.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentTask == null) return;
            final TaskInfo task = currentTask;
            String pkg = task.getTasktype() == Constants.TASK_TYPE_XCX ? "com.tencent.mm" : task.getPackageName();
            checkIsDoingTask(pkg, task, task.getUseTime() * 1000 + 3000);
        }
    };

    public final void startTimer() {
        synchronized (this) {
            beginTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns 0 when no timer is running, and clears beginTime so that a second call also returns
     * 0.
     */
    public final long stopTimer() {
        synchronized (this) {
            long ret = 0;
            if (beginTime > 0) {
                ret = System.currentTimeMillis() - beginTime;
                beginTime = 0;
            }
            return ret;
        }
    }

    /**
     * Records the click in a separate thread without waiting for it. Only the token-expired code
     * from the "c" field is passed on through onError.
     */
    private void reportClick(final TaskInfo normalTask) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<TaskError, Map> clickRes = ApiHelper.reportClick(normalTask.getTaskiid(), getToken(), getSdkUId());
                if(clickRes.second != null && clickRes.second.containsKey("c")) {
                    Object cObj = clickRes.second.get("c");
                    if(cObj != null) {
                        // Reading the value through Double accepts both integer and decimal text,
                        // and intValue then drops any fraction.
                        int c = Double.valueOf(cObj.toString()).intValue();
                        if (c == ErrorCodes.TOKEN_EXPIRED) {
                            onError(Constants.FUNC_REPORT, c, "身份过期");
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sent on every onResume, also in a separate thread. It uses the limited-page report when a
     * positive limit is set and the open-ended one otherwise, and handles token expiry the same
     * way as reportClick.
     */
    private void reportPageLoaded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<TaskError, Map> pageLoadRes;
                if (getLimit() <= 0) {
                    pageLoadRes = ApiHelper.reportMorePageLoaded(getToken(), getSdkUId());
                } else {
                    pageLoadRes = ApiHelper.reportLimitPageLoaded(getToken(), getSdkUId());
                }
                if(pageLoadRes.second != null && pageLoadRes.second.containsKey("c")) {
                    Object cObj = pageLoadRes.second.get("c");
                    if(cObj != null) {
                        int c = Double.valueOf(cObj.toString()).intValue();
                        if (c == ErrorCodes.TOKEN_EXPIRED) {
                            onError(Constants.FUNC_REPORT, c, "身份过期");
                        }
                    }
                }
            }
        }).start();
    }

    public String getToken() {
        return SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_TOKEN", "");
    }

    public Long getSdkUId() {
        return SpUtil.instance("XPAND_TASK").getData(XPandTaskAgent.getAppContext(), "SP_USER_SDK_USR_IID", 0L);
    }

    /**
     * The compare-and-set under the lock allows only one report per launched task. Only the
     * STATE_NONE state moves to STATE_REPORTING, so further calls from delayRunnable or onResume
     * are ignored.
     */
    private final void report(TaskInfo normalTask, boolean needTips) {
        synchronized (this) {
            if (taskState.get() == STATE_NONE) {
                taskState.set(STATE_REPORTING);
                startReport(normalTask, needTips);
            }
        }
    }

    /**
     * Performs the network report off the main thread. Success is handed to reportHandler's thread
     * to refresh the UI, and failure stores the offset code.
     */
    private void startReport(final TaskInfo normalTask, final boolean needTips) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = getToken();
                Long usriid = getSdkUId();
                // The token and user id are read before the lock is taken, so each report uses the
                // values current when its thread started.
                reportLock.lock();
                try {
                    // A task already marked done, for example by an earlier report that got the
                    // lock first, is not reported again.
                    if (normalTask.getStatus() != 0.0F) {
                        return;
                    }
                    final Pair<Integer, String> p = ApiHelper.report(normalTask.getTaskiid(), token, usriid);
                    final int code = p.first;
                    final String msg = p.second;
                    if (code == 0) {
                        // The status is set on the worker thread straight away, before the posted
                        // UI update runs, so later clicks and reports already treat the task as
                        // completed.
                        normalTask.setStatus(1);
                        reportHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTaskStatus(normalTask);
                                synchronized (TasksInjector.this) {
                                    taskState.set(STATE_DONE);
                                    if (needTips) {
                                        showSucceedToast(normalTask);
                                    }
                                }
                            }
                        });
                    } else {
                        synchronized (TasksInjector.this) {
                            // Stored even when needTips is false, so a silent background failure
                            // is still shown to the user by onResume's final check.
                            taskState.set(code + STATE_REPORT_FAILED);
                            XPandLog.d("上报失败：", code);
                            if (needTips) {
                                reportHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(Constants.FUNC_REPORT, code, msg);
                                        Toast.makeText(XPandTaskAgent.getAppContext(), "[code: " + code + "]任务失败！", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    XPandLog.e(e);
                } finally {
                    reportLock.unlock();
                }
            }
        }).start();
    }

    /**
     * Shows the task name and award, and is used both right after a shown report and later from
     * onResume.
     */
    void showSucceedToast(TaskInfo task) {
        ColorFullToast.showToast(getContext(), "恭喜完成" + task.getTaskname() + "任务: +" + task.getAward(), false, 0 ,0);
    }

    private boolean paused;
    /**
     * Settles the task the user just came back from. A task that requires no time and is still
     * open is reported at once. Otherwise the stopped timer must exceed useTime seconds before the
     * state is acted on, and if it does not, a failure message is scheduled 2 s later.
     */
    public void onResume() {
        reportPageLoaded();
        final TaskInfo task = currentTask;
        paused = false;
        if(task != null) {
            // The lock plus the null test make sure only one path takes ownership of the task by
            // clearing currentTask.
            if(task.getStatus() == 0.0F && task.getUseTime() == 0) {
                synchronized (this) {
                    if (currentTask == null) return;
                    currentTask = null;
                }
                XPandLog.d("onResume task: ", task.getTaskname(), " 0 time");
                report(task, true);
            } else {
                // stopTimer clears the timer, so any later resume without a new onPause sees 0 ms
                // and goes to the delayed-failure path.
                long useTime = stopTimer();
                if(useTime > task.getUseTime() * 1000) {
                    synchronized (this) {
                        if (currentTask == null) return;
                        currentTask = null;
                    }
                    XPandLog.d("onResume task: ", task.getTaskname(), task.getUseTime(), useTime, taskState.get());
                    handler.removeCallbacks(delayRunnable);
                    // If delayRunnable already reported the task, the state here is
                    // STATE_REPORTING or STATE_DONE. STATE_NONE means no check ran yet, so the
                    // foreground test is repeated here with the same window.
                    switch (taskState.get()) {
                        case STATE_DONE:
                            showSucceedToast(task);
                            break;
                        case STATE_INTERRUPTED:
                            Toast.makeText(XPandTaskAgent.getAppContext(), task.getTaskname() + "任务被中断，请重新开始！", Toast.LENGTH_LONG).show();
                            break;
                        case STATE_LEAVE_EARLIER:
                            // Tasks shorter than 5 s are forgiven for leaving early: the state is
                            // reset so report can accept them again.
                            if(task.getUseTime() < 5) {
                                errDes = "";
                                taskState.set(STATE_NONE);
                                report(task, true);
                            } else {
                                Toast.makeText(XPandTaskAgent.getAppContext(), "未达到" + task.getTaskname() + "任务指定的时长，任务失败！", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case STATE_NONE:
                            if (MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), task.getTasktype() == Constants.TASK_TYPE_XCX ? "com.tencent.mm" : task.getPackageName(), task.getUseTime() * 1000 + 3000)) {
                                report(task, true);
                            } else {
                                Toast.makeText(XPandTaskAgent.getAppContext(), "未达到" + task.getTaskname() + "任务指定的时长，任务失败！", Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            break;
                    }
                    // Only stored values above 10000, meaning failed reports with a positive code,
                    // reach this branch. For example, 10003 is reported to onError as code 3.
                    if (taskState.get() > STATE_REPORT_FAILED){
                        onError(Constants.FUNC_REPORT, taskState.get() - STATE_REPORT_FAILED, errDes);
                        Toast.makeText(XPandTaskAgent.getAppContext(), "[CODE:" + (taskState.get() - STATE_REPORT_FAILED) + "]任务失败！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    XPandLog.d("onResume delay check failed: ", task.getTaskname(), task.getUseTime(), useTime, taskState.get());
                    // The short elapsed time may come from a resume that the early delay check
                    // could still explain. The delayed runnable gives up if another task started
                    // or the host paused again in the meantime.
                    handler.postDelayed(new DelayResumeCheckFailed(task) , 2000);
                }
            }
        }
    }

    /**
     * Holds the task that was current when the resume fell short, so run can tell whether that
     * same task is still pending.
     */
    private class DelayResumeCheckFailed implements Runnable {
        private TaskInfo task = null;
        public DelayResumeCheckFailed(TaskInfo task) {
            this.task = task;
        }

        @Override
        public void run() {
            XPandLog.d("onResume delay check failed: ", task.getTaskname(), task.getUseTime(), taskState.get(), paused);
            // A different current task or a renewed pause means a newer attempt owns the state, so
            // no failure is shown.
            if (task != currentTask || paused) return;
            synchronized (this) {
                if (currentTask == null) return;
                currentTask = null;
            }
            Toast.makeText(XPandTaskAgent.getAppContext(), "未达到" + task.getTaskname() + "任务指定的时长，任务失败！", Toast.LENGTH_LONG).show();
            handler.removeCallbacks(delayRunnable);
        }
    }

    /**
     * The paused flag is set before startTask, so a DelayResumeCheckFailed still pending from an
     * earlier resume sees it and does nothing.
     */
    public void onPause() {
        synchronized (this) {
            paused = true;
        }
        startTask();
    }

    /**
     * Reports the task silently if its package passes the foreground check over delayMs. Otherwise
     * it sets STATE_LEAVE_EARLIER, which onResume later turns into a retry or a failure message.
     */
    private void checkIsDoingTask(String pkg, final TaskInfo task, long delayMs) {
        if(MyProcessManager.isTopApp(XPandTaskAgent.getAppContext(), pkg, delayMs)) {
            XPandLog.d(task.getTaskname(), " is executing");
            report(task, false);
        } else {
            synchronized (this) {
                taskState.set(STATE_LEAVE_EARLIER);
            }
        }
    }

    /**
     * Explains that usage access is needed and colours two parts of the message: the settings
     * button label and the app name. The positive button opens the usage-access settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("权限申请！");
        SpannableStringBuilder message = new SpannableStringBuilder();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        message.append("为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“");
        message.append("去设置");
        message.append("”，找到应用-");
        message.append(appName);
        message.append("，设置为开启");
        // Span offsets come from the lengths of the pieces appended before each part. The flag
        // value 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
        message.setSpan(new ForegroundColorSpan(Color.parseColor(accentColor)), "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length(), "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length() + "去设置".length(), 18);
        message.setSpan(new ForegroundColorSpan(Color.parseColor(accentColor)), "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length() + "去设置".length() + "”，找到应用-".length(), "为确认任务完成情况，需要开启“查看应用使用情况”的权限！点击“".length() + "去设置".length() + "”，找到应用-".length() + appName.length(), 18);
        builder.setMessage(message);

        SpannableStringBuilder sure = new SpannableStringBuilder();
        sure.append("去设置");
        sure.setSpan(new ForegroundColorSpan(Color.parseColor(accentColor)), 0, "去设置".length(), 18);
        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Settings are opened only on API 21 and above, matching the annotation on this
                // method.
                if( Build.VERSION.SDK_INT >= 21) {
                    MyProcessManager.openCheckTopSettings(XPandTaskAgent.getAppContext());
                }
            }
        });
        SpannableStringBuilder cancel = new SpannableStringBuilder();
        cancel.append("取消");
        cancel.setSpan(new ForegroundColorSpan(Color.parseColor(ignoreColor)), 0, "取消".length(), 18);
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A generic hook keyed by a string. Here it always returns null, leaving any behaviour to
     * subclasses that override it.
     */
    public Object doSomeThing(String todo, Object... objects) {
        return null;
    }
}
