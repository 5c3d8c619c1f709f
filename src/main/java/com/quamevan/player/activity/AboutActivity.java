/*
 * Shows the about screen by inflating its layout, binding the annotated views and setting up a
 * toolbar whose default back icon is hidden in favour of a custom back button that finishes the
 * activity. It then colours the status bar white and mounts the about fragment into its container.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.quamevan.player.me.AboutFragment;

public class AboutActivity extends BaseActivity {
    Toolbar toolbar;

    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_myinfo);
        // Binding runs after setContentView so that the annotated fields can be looked up in the
        // inflated layout before the title and click listener below use them.
        ViewUtils.bindViews(this, this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar, false);
        }
        tv_toolba_title.setText(getResources().getString(R.string.about));
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing instance, and adding another would place a second copy in
        // fl_fragment_about.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            AboutFragment aboutFragment = new AboutFragment();
            fragmentTransaction.add(R.id.fl_fragment_about, aboutFragment, "");
            fragmentTransaction.commit();
        }
    }
}
