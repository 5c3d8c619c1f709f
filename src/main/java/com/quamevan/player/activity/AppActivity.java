/*
 * Shows the recommended-app list for this install's channel and links its rows to a bound download
 * service. onCreate builds the adapter, binds RecommendAppManagerService and requests the list,
 * and either can finish first. The service connection hands the service interface to the adapter
 * and refreshes it. The server answer adds each app and refreshes once. onDestroy unbinds the
 * service and unregisters the adapter from EventBus.
 */
package com.quamevan.player.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamevan.player.R;
import com.quamevan.player.app.IAppDownloadService;
import com.quamevan.player.app.MoreFeaturesListAdapter;
import com.quamevan.player.app.RecAppInfo;
import com.quamevan.player.app.RecommendAppManagerService;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Recommended apps: the server's list (v1/player/tv_cl_rec_apps) in a MoreFeaturesListAdapter, whose
 * buttons download, pause, install and open through the bound RecommendAppManagerService.
 */
public class AppActivity extends BaseActivity {
    private MoreFeaturesListAdapter adapter;

    /** The answer of v1/player/tv_cl_rec_apps. */
    static class RecApps {
        int code;
        RecAppInfo[] data;
    }

    /**
     * Connect and disconnect may come before or after the list loads, so each path only swaps the
     * adapter's service.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            adapter.setAppDownloadService(IAppDownloadService.Stub.asInterface(service));
            // Rows already drawn without a service are redrawn now that one is set.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The adapter has no service until the next connect; rows are not redrawn here.
            adapter.setAppDownloadService(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        ((TextView) findViewById(R.id.tv_toolba_title)).setText(R.string.rec_apps);
        findViewById(R.id.imgbt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rcy_rec_apps);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MoreFeaturesListAdapter(this);
        list.setAdapter(adapter);
        // BIND_AUTO_CREATE starts the service if needed and keeps it while bound; the matching
        // unbind is in onDestroy.
        bindService(new Intent(this, RecommendAppManagerService.class), connection, Context.BIND_AUTO_CREATE);
        RetrofitClient.Companion.getApiRetInstance().create(RetrofitService.class)
                .getTvRecApps(UtilBase.getChannel(this)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is raw JSON text that Gson maps onto RecApps; a null body leaves apps
                // null and the list unchanged.
                RecApps apps = response.body() == null ? null : new Gson().fromJson(response.body(), RecApps.class);
                if (apps != null && apps.data != null) {
                    for (RecAppInfo app : apps.data) {
                        adapter.addApp(app);
                    }
                    // One refresh after all apps are added, not one per app.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request only logs, so the list stays as it was.
                LogUtil.e(t);
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        EventBus.getDefault().unregister(adapter);
        super.onDestroy();
    }
}
