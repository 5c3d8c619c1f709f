/*
 * Shows the settings page inside the layout the about page uses: the layout's toolbar and title
 * with its own back button, and a SettingsFragment placed into the fl_fragment_about container.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.ToolbarUtil;
import com.quamevan.player.me.SettingsFragment;

/**
 * Shows the settings page: a toolbar with its own back button over a SettingsFragment, as
 * AboutActivity shows its page.
 */
public class SettingsActivity extends BaseActivity {
    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_myinfo);
        // Must follow setContentView, since the bound fields are looked up in the layout just set.
        ViewUtils.bindViews(this, this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ToolbarUtil.setDisplayBackIcon(getSupportActionBar(), false);
        tv_toolba_title.setText(R.string.settings);
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment already added, so adding it
        // only on a fresh start keeps a single SettingsFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_about, new SettingsFragment()).commit();
        }
    }
}
