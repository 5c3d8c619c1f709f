/*
 * Channel detail screen. The static show method posts a sticky ChannelEvent with the channel id
 * and optional subtype id, then starts the activity with the channel id in a bundle. The activity
 * mounts ChannelDetailFragment and reads the channel id from its extras. It looks up the channel
 * name on a background thread and posts it as a TitleEvent, which onSetTitle receives on the main
 * thread to fill the toolbar title. Filter and search buttons open further activities, and the
 * filter one carries the same channel id. The activity stays registered with EventBus from
 * onCreate until onDestroy.
 */
package com.quamevan.player.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.utils.ToolbarUtil;
import com.quamevan.player.filter.channel.ChannelDetailFragment;
import com.altevia.player.db.film.DBFilmManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelDetailActivity extends BaseActivity {
    /**
     * The activity itself, used as the Context for the database lookup and for starting
     * activities.
     */
    private Context context = ChannelDetailActivity.this;

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;
    @BindView(com.mxkanba.player.R.id.imgbt_search)
    ImageButton imgbt_search;
    @BindView(R.id.imgbt_filter)
    ImageButton imgbt_filter;

    /**
     * Stays -1 when the activity is launched without extras. In that case initView never runs, so
     * the title and button listeners are not set up.
     */
    Long channelId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        // Registration happens before initView starts the lookup thread, so the TitleEvent it
        // posts has a registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ViewUtils.bindViews(this, this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
            ToolbarUtil.removeShadow(actionBar, toolbar);
        }
        if (savedInstanceState == null) {
            ChannelDetailFragment channelFragment = new ChannelDetailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, channelFragment).commit();
        }

        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If extras exist but lack the key, getLong yields 0.
            channelId = bundle.getLong("channelId");
            initView(channelId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView(final Long channelId) {
        // The database read runs off the main thread. Its result reaches the title view through
        // EventBus and onSetTitle rather than from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String strTitle = DBFilmManager.getChannelNameById(context, channelId);
                EventBus.getDefault().post(new TitleEvent(strTitle));
            }
        }).start();
        imgbt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the channelId parameter captured when initView ran.
                bundle.putLong("channelId", channelId);
                UtilBase.startActivity(context, UtilBase.getFilterActivityClass(), bundle, false);
            }
        });
        imgbt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(context, UtilBase.getSearchByKeywordsActivityClass());
            }
        });
    }

    /**
     * The sticky event is posted before the activity is started, so EventBus already holds it when
     * the new screen registers. channelSubtypeId may be null. channelId must not be null, because
     * putLong unboxes it.
     */
    public static void show(Context context, Long channelId, @Nullable Long channelSubtypeId, boolean isPlay) {
        ChannelDetailFragment.ChannelEvent channelEvent = new ChannelDetailFragment.ChannelEvent(channelSubtypeId, channelId);
        EventBus.getDefault().postSticky(channelEvent);
        Bundle bundle = new Bundle();
        bundle.putLong("channelId", channelId);
        UtilBase.startActivity(context, UtilBase.getChannelDetailActivityClass(), bundle, isPlay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetTitle(TitleEvent titleEvent) {
        tv_toolba_title.setText(titleEvent.title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change to landscape is undone by requesting portrait again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing activity.
     */
    public class TitleEvent {
        String title;

        public TitleEvent(String title) {
            this.title = title;
        }
    }
}
