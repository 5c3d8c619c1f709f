/*
 * A launch screen that chooses between the database update presenter and a guide fragment, and
 * preloads a plugin in the background. onCreate starts download services, locks portrait and calls
 * applyAuditState. Non-audit builds go straight to showUpdate. Audit builds ask the server, or use
 * the cached answer if the call fails, and the allow_play flag picks the path. initPlugin loads
 * the plugin on an io thread and calls appInit on the main thread only when the load returns 0. A
 * back press exits only if another one came less than three seconds earlier.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.quamevan.player.R;
import com.quamevan.player.SuperPlayerAPP;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.discovery.local.GuideFragment;
import com.quamevan.player.download.DownloadUtils;
import com.quamevan.player.updatedb.UpdateDBPresenter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateDBActivity extends BaseActivity {

    /**
     * Read and written only through the synchronized accessors, because a background thread resets
     * it.
     */
    public int mBackPressedTimes = 0;
    private UpdateDBPresenter mUpdateDBPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) { // 判断该Activity是不是任务空间的源Activity，“非”也就是说是被系统重新实例化出來
            // 如果你就放在launcher Activity中话，这里可以直接return了
            finish();
        }
        DownloadUtils.startDownloadServices();

        // Portrait is forced here and again in onConfigurationChanged.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LogUtil.d("UpdateDBActivity->Time:", System.currentTimeMillis());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_db);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        applyAuditState();

        initPlugin();
    }

    private void applyAuditState() {
        // Non-audit builds skip the network check and always take the update path.
        if (!UtilBase.isAuditVersion()) {
            applyAuditState(true);
            return;
        }

        Call<String> call = RetrofitClient.Companion.getApiRetInstance()
                .create(RetrofitService.class)
                .checkAudit("Android", UtilBase.getPackageName(),
                        ((UtilBase.getVersionName() == null || UtilBase.getVersionName().equals("UNKNOWN")) ? (Object) 0 : (Object) UtilBase.getVersionName()) + "",
                        "mobile_guanfang");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonInfo = response.body();
                    // A null body returns without calling applyAuditState, so neither fragment nor
                    // presenter is started on this path.
                    if (jsonInfo == null) {
                        return;
                    }

                    AuditState auditState = new Gson().fromJson(jsonInfo, AuditState.class);
                    // The flag is cached so onFailure can reuse the last server answer.
                    SharedPreferencesUtil.instance("AuditState")
                            .saveData(UtilBase.getAppContext(), "AuditState", auditState.isAllowPlay());

                    applyAuditState(auditState.isAllowPlay());
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the cached flag decides; with nothing cached the default
                // false shows the guide.
                boolean allow = SharedPreferencesUtil.instance("AuditState")
                        .getData(UtilBase.getAppContext(), "AuditState", false);
                applyAuditState(allow);
            }
        });
    }

    private void applyAuditState(boolean allow) {
        if (allow) {
            showUpdate();
        } else {
            showAuditVersion();
        }
    }

    private void showAuditVersion() {
        GuideFragment guideFragment = new GuideFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, guideFragment, "GUIDE")
                .commitAllowingStateLoss();
    }

    private void showUpdate() {
        // A presenter that already exists is unregistered and its download stopped before it is
        // replaced, so two presenters never run together.
        if (mUpdateDBPresenter != null) {
            mUpdateDBPresenter.unregisterEventBus();
            mUpdateDBPresenter.destroyDownload();
        }
        mUpdateDBPresenter = new UpdateDBPresenter();
        // The presenter is attached as a lifecycle observer, so the activity's lifecycle drives
        // it.
        getLifecycle().addObserver(mUpdateDBPresenter);
    }

    /**
     * Gson model for the audit reply: allow_play and remote_ip map through SerializedName, while
     * code and msg map by field name.
     */
    public static class AuditState {
        @SerializedName("allow_play")
        private boolean allowPlay;
        private int code;
        private String msg;
        @SerializedName("remote_ip")
        private String remoteIP;

        public boolean isAllowPlay() {
            return allowPlay;
        }

        public void setAllowPlay(boolean auditVersion) {
            this.allowPlay = auditVersion;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getRemoteIP() {
            return remoteIP;
        }

        public void setRemoteIP(String remoteIP) {
            this.remoteIP = remoteIP;
        }
    }

    private void initPlugin() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                String message = "Preload plugin ...";
                LogUtil.d(message);

                PluginMidWareManager.Companion.forceUpdate();
                int code = PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);

                message = "Preload plugin done:";
                LogUtil.d(message, code);

                // A nonzero load code becomes an error, so appInit runs only after a load that
                // returned 0; the isDisposed checks stop emission once the subscriber is gone.
                if (code != 0 && !e.isDisposed()) {
                    e.onError(new Exception(new Throwable("Load plugin return code:" + code)));
                } else if (!e.isDisposed()) {
                    e.onNext(code);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Runs on the main thread because of observeOn.
                        PluginMidWareManager.Companion.appInit(UpdateDBActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Load failures are sent to MobclickAgent instead of being shown.
                        MobclickAgent.reportError(getBaseContext(), throwable);
                    }
                });
    }

    public void setBackPressedTimes(int mBackPressedTimes) {
        synchronized (this) {
            this.mBackPressedTimes = mBackPressedTimes;
        }
    }

    public int getBackPressedTimes() {
        synchronized (this) {
            return mBackPressedTimes;
        }
    }

    @Override
    public void onBackPressed() {
        setBackPressedTimes(getBackPressedTimes() + 1);
        // Example: a press at 0s sets the count to 1 and shows a toast, and a thread resets it to
        // 0 at 3s; a second press at 1s makes it 2 and exits.
        if (getBackPressedTimes() >= 2) {
            if (mUpdateDBPresenter != null) {
                mUpdateDBPresenter.destroy();
            }
            SuperPlayerAPP.exit();
        } else {

            String toast = SuperPlayerAPP.appContext.getString(R.string.exit_after_one_more_back, SuperPlayerAPP.appContext.getString(R.string.app_name));
            Toast.makeText(SuperPlayerAPP.appContext, toast, Toast.LENGTH_SHORT).show();
            // Each first press starts its own reset thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        setBackPressedTimes(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.e(e, e.getMessage());
                    }
                }
            }).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any switch to landscape is undone right away.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
