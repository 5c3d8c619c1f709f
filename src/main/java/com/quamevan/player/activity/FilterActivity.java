/*
 * Filter screen for one channel. initData reads the channel id from the launch extras. initView
 * then sets the toolbar title and the right-hand confirm text, fills fl_filter_fragment with a
 * FilterFragment built for that id, and makes the back button finish the activity.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.utils.ToolbarUtil;
import com.quamevan.player.filter.FilterFragment;

public class FilterActivity extends BaseActivity {
    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;
    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;
    @BindView(R.id.tv_top_right)
    TextView tv_top_right;

    /**
     * Stays -1 without extras. If extras exist but lack the key, getLong gives 0.
     */
    private Long channelId = -1L;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads only the intent, so it can run before the layout exists. It must run
        // before initView, which builds the fragment from channelId.
        initData();
        setContentView(R.layout.activity_filter);
        ViewUtils.bindViews(this, this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
            ToolbarUtil.removeShadow(actionBar, toolbar);
        }
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            channelId = bundle.getLong("channelId");
        }
    }

    private void initView() {
        setBtText(tv_toolba_title, getResources().getString(R.string.filter));
        setBtText(tv_top_right, getResources().getString(R.string.ensure));
        FilterFragment filterFragment = FilterFragment.getFilterFragment(channelId);
        // replace runs on every create, so after recreation the restored fragment is swapped for a
        // new one. commitAllowingStateLoss lets the commit go ahead even after state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_filter_fragment, filterFragment).commitAllowingStateLoss();
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Null-safe setter, so a view missing from the layout leaves its text unset instead of
     * throwing.
     */
    private void setBtText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

}
