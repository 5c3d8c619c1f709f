/*
 * Shows a list of recommended apps in a RecyclerView, each row with an icon, a name, a description
 * and a ProgressTextButton whose label, color and fill follow the app's download state. Apps are
 * appended through addApp, which also records each id's row index in a map. onEvent uses that map
 * to find the row for a download event, updates the app's state and byte counts, and asks for a
 * rebind. Binding refreshes state from the download service when one is set, and button clicks
 * send start, stop, resume, install or launch requests through that same service; until
 * setAppDownloadService is called, clicks only show a please-wait toast.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFeaturesListAdapter extends RecyclerView.Adapter<MoreFeaturesListAdapter.RecAppHolder> {
    private static final String TAG = "MoreFeaturesListAdapter";

    /**
     * Rows in display order; the list stays null until the first addApp, and getItemCount treats
     * null as empty.
     */
    private List<RecAppInfo> apps;
    /**
     * Maps the app id, as a string, to its index in apps; it is both the duplicate guard in addApp
     * and the lookup used by onEvent, so the two must stay in step.
     */
    private Map<String, Integer> map;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Remote download service; while it is null, binding skips the state refresh and every click
     * shows a please-wait toast instead of acting.
     */
    private IAppDownloadService appDownloadService;


    public void setAppDownloadService(IAppDownloadService appDownloadService) {
        this.appDownloadService = appDownloadService;
        Log.d(TAG, "setAppDownloadService:" + appDownloadService);
    }

    private BitmapDisplayConfig bitmapDisplayConfig;
    private BitmapUtils bitmapUtils;

    public MoreFeaturesListAdapter(Context mContext) {
        this.mContext = mContext;

        mLayoutInflater = LayoutInflater.from(mContext);
        map = new HashMap<>();
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapUtils = new BitmapUtils(mContext);
        // Registering here makes onEvent receive DownloadEvent posts, and the bus holds a
        // reference to this adapter from this point on.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    /**
     * Appends an app unless its id is already present; the stored index is the new last position,
     * so the third distinct app gets index 2. No rows are notified here.
     */
    public void addApp(RecAppInfo app) {
        if (map.containsKey("" + app.id))
            return;
        if (apps == null)
            apps = new ArrayList<>();
        apps.add(app);
        map.put("" + app.id, apps.size() - 1);

    }

    @Override
    public void onBindViewHolder(final RecAppHolder holder, int position) {
        final RecAppInfo app = apps.get(position);


        // holder.position starts at -1, so the first bind always fills in the static parts. A
        // later bind for the same position only refreshes the button, which avoids reloading the
        // icon on every progress update. The click listener is replaced here so that it holds the
        // app at this position.
        if (holder.position != position) {
            holder.position = position;
            holder.title.setText(app.name);
            holder.content.setText(app.prop_describe);
            holder.downloadBtn.setOnClickListener(new DownloadBtnOnClickListener(app));
            bitmapUtils.display(holder.icon, app.icon_url, bitmapDisplayConfig);
        }


        // Fill percent from the byte counts: current 250 of total 1000 gives 25. With both at 0,
        // the float division yields NaN, which the int cast turns into 0.
        int percent = (int) (app.current / (float) app.total * 100);
        // The service's copy of the download takes precedence for path and state; a
        // RemoteException leaves the adapter's own values in place.
        if (appDownloadService != null) {
            try {
                RecAppInfo info = appDownloadService.getDownloadInfo(app);
                if (info != null) {
                    app.targetPath = info.targetPath;
                    app.downloadState = info.downloadState;
                }
            } catch (RemoteException e) {
            }
        }
        // Progress is reset first so a recycled button doesn't keep the previous row's fill; only
        // LOADING and SUCCESS set it again.
        holder.downloadBtn.setProgress(0);
        // With no state, the row offers a fresh download on a blue button.
        if (app.downloadState != null) {
            setBtnByState(holder, app, percent);
        } else {
            holder.downloadBtn.setText("下载");
            holder.downloadBtn.setBackCorlor(R.color.blueStatus);
        }
    }

    /**
     * 按照状态设置按钮的颜色和显示文字
     */
    public void setBtnByState(RecAppHolder holder, RecAppInfo app, int percent) {

        // setBackCorlor takes a color resource id that the button resolves when it draws, whereas
        // the else branch paints a resolved color through the View background.
        if (app.downloadState != null) {
            switch (app.downloadState) {
                case STARTED:
                    holder.downloadBtn.setText("启动中");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                // LOADING clears the text so the button draws the percent instead; setProgress(25)
                // shows 25%.
                case LOADING:
                    holder.downloadBtn.setText("");
                    holder.downloadBtn.setBackCorlor(R.color.colorGray);
                    holder.downloadBtn.setProgress(percent);
                    break;
                case CANCELLED:
                    holder.downloadBtn.setText("恢复");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                case SUCCESS:
                    // A finished download shows install when the package isn't reported as
                    // installed, upgrade when the installed versionCode is below ver_code (10
                    // against 12, for example), and open otherwise, always on a full green bar.
                    if (!RecAppManager.isPackageInstalled(app.pname, app.ver_code)) {
                        holder.downloadBtn.setText("安装");
                    } else {
                        if (RecAppManager.getAppPackageInfo(app).versionCode < app.ver_code) {
                            holder.downloadBtn.setText("升级");
                        } else {
                            holder.downloadBtn.setText("打开");
                        }
                    }
                    holder.downloadBtn.setProgress(100);
                    holder.downloadBtn.setBackCorlor(R.color.colorGreen);
                    break;
                case FAILURE:
                    holder.downloadBtn.setText("重试");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
                case WAITING:
                    holder.downloadBtn.setText("等待中");
                    holder.downloadBtn.setBackCorlor(R.color.light_grey);
                    break;
            }
        } else {
            holder.downloadBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blueStatus));
            holder.downloadBtn.setText("下载");
        }
    }

    @Override
    public RecAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new RecAppHolder(mLayoutInflater.inflate(R.layout.item_more_features_list, parent, false));
    }


    /**
     * Binds one app to a row's button. Each click is routed by the app's current downloadState,
     * and every branch needs the service, showing a please-wait toast when it isn't set.
     */
    private class DownloadBtnOnClickListener implements View.OnClickListener {
        RecAppInfo app;

        public DownloadBtnOnClickListener(RecAppInfo app) {
            this.app = app;
        }

        @Override
        public void onClick(View v) {
            if (app.downloadState == null) {//如果状态为null 就是开始下载

                try {
                    if (appDownloadService != null) {
                        appDownloadService.addNewDownloadTask(app);
                        // State is set locally right after queuing so the next tap takes the stop
                        // branch even before any event arrives; it stays null if the remote call
                        // throws.
                        app.downloadState = HttpHandler.State.STARTED;
                    } else {
                        Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    LogUtil.e(e, e.getMessage());
                }
                return;
            }
            // Active downloads (STARTED, WAITING, LOADING) are stopped, CANCELLED or FAILURE ones
            // are resumed, and SUCCESS opens the installer or the app.
            switch (app.downloadState) {
                case STARTED:
                case WAITING:
                case LOADING:
                    try {
                        if (appDownloadService != null) {
                            appDownloadService.stopDownload(app);
                        } else {
                            Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogUtil.e(e, e.getMessage());
                    }
                    break;
                case CANCELLED:
                case FAILURE:
                    try {
                        if (appDownloadService != null) {
                            appDownloadService.resumeDownload(app);
                        } else {
                            Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogUtil.e(e, e.getMessage());
                    }
                    break;
                case SUCCESS:
                    if (appDownloadService == null) {
                        Toast.makeText(mContext, "服务启动中..请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        // The target path is refreshed from the service before installing; a null
                        // info or a RemoteException makes the tap do nothing.
                        RecAppInfo info = appDownloadService.getDownloadInfo(app);
                        if (info != null) {
                            //下载的路径
                            app.targetPath = info.targetPath;
                            //app没有安装去启动安装流程
                            if (!RecAppManager.isPackageInstalled(app.pname, app.ver_code)) {
                                RecommendAppManagerService.recAppManager.startApk(app, app.targetPath, false);
                            }
                            //app虽然安装了已安装的app版本太旧了 还是去启动安装流程
                            else if (RecAppManager.getAppPackageInfo(app).versionCode < app.ver_code) {
                                RecommendAppManagerService.recAppManager.startApk(app, app.targetPath, false);
                                // notifyDataSetChanged rebinds every row so the labels are
                                // recomputed; the install branch for an app that isn't installed
                                // does not rebind.
                                notifyDataSetChanged();
                            } else {
                                RecommendAppManagerService.recAppManager.startApp(mContext, app, false, true);
                                notifyDataSetChanged();
                            }
                        }
                    } catch (RemoteException e) {
                    }
                    break;

            }

        }
    }

    /**
     * Caches the row's views; position records which adapter position was last fully bound, with
     * -1 meaning none.
     */
    public static class RecAppHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;
        public ProgressTextButton downloadBtn;
        public int position = -1;

        public RecAppHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            downloadBtn = (ProgressTextButton) itemView.findViewById(R.id.download_btn);

        }
    }

    /**
     * Runs on the main thread because it changes app state and notifies the adapter. Events whose
     * key isn't an id added through addApp, and events that arrive before any app exists, are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecAppDownloadManager.DownloadEvent event) {

        Integer pos = map.get(event.key);
        if (pos == null || apps == null)
            return;
        RecAppInfo app = apps.get(pos);
        // Every state is copied onto the app; only LOADING also carries byte counts, which the
        // next bind turns into the percent.
        switch (event.state) {
            case STARTED:
                app.downloadState = event.state;
                break;
            case LOADING:
                app.downloadState = event.state;
                app.current = event.current;
                app.total = event.total;
                break;
            default:
                app.downloadState = event.state;
                break;
        }
        // Only the affected row is rebound; when the same holder is reused, its position matches
        // and only the button is refreshed.
        notifyItemChanged(pos);
    }

}
