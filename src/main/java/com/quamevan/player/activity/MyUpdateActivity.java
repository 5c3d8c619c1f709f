/*
 * Lists the film update entries that FilmUpdateInfoProvider reports as new, in a vertical
 * RecyclerView, and lets the user drop them all at once. The adapter is handed a callback rather
 * than a list, so its initData call pulls the entries from the provider. The clear button wipes
 * the provider's store, empties the adapter and posts an UpdateInfoEvent on the default EventBus,
 * so other subscribers learn that the entries are gone.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.R;
import com.altevia.player.db.film.ReqResultItem;
import com.quamevan.player.me.FilmUpdateInfoProvider;
import com.quamevan.player.me.ReqResultListAdapter;
import com.quamevan.player.me.UpdateInfoEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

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
        findViewById(R.id.imgbt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rcy_my_update);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The callback reads the provider when the adapter calls it, so the adapter holds no data
        // until initData below runs.
        adapter = new ReqResultListAdapter(this, new ReqResultListAdapter.InitDataInterface() {
            @Override
            public List<ReqResultItem> initData() {
                return FilmUpdateInfoProvider.getNewData(MyUpdateActivity.this);
            }
        });
        list.setAdapter(adapter);
        // Runs after setAdapter, so the loaded entries go to an adapter already attached to the
        // list.
        adapter.initData();
        findViewById(R.id.tv_clear_update).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.tv_clear_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilmUpdateInfoProvider.clearData(MyUpdateActivity.this);
                adapter.clearAll();
                EventBus.getDefault().post(new UpdateInfoEvent());
            }
        });
    }
}
