package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.me.FilmUpdateInfoProvider;
import com.quamevan.player.me.ReqResultListAdapter;
import com.quamevan.player.me.UpdateInfoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * My updates: urged updates, favourites with new episodes and fulfilled film requests
 * (FilmUpdateInfoProvider), listed by ReqResultListAdapter; "clear" marks them all seen.
 */
public class MyUpdateActivity extends BaseActivity {
    private ReqResultListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_update);
        ((TextView) findViewById(R.id.tv_toolba_title)).setText(R.string.my_update);
        findViewById(R.id.imgbt_back).setOnClickListener(v -> finish());
        RecyclerView list = (RecyclerView) findViewById(R.id.rcy_my_update);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReqResultListAdapter(this, () -> FilmUpdateInfoProvider.getNewData(this));
        list.setAdapter(adapter);
        adapter.initData();
        findViewById(R.id.tv_clear_update).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.tv_clear_update).setOnClickListener(v -> {
            FilmUpdateInfoProvider.clearData(this);
            adapter.clearAll();
            EventBus.getDefault().post(new UpdateInfoEvent());
        });
    }
}
