/*
 * Static disclaimer screen that binds its views, sets up a toolbar with the default back icon
 * hidden, sets the title, fills the disclaimer text formatted with the app name, and finishes when
 * the custom back button is tapped.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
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

public class DisclaimerActivity extends BaseActivity {

    @BindView(R.id.imgbt_back)
    ImageButton imgbt_back;
    @BindView(R.id.tv_toolba_title)
    TextView tv_toolba_title;
    @BindView(R.id.tv_disclaimer)
    TextView tv_disclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclaimer_layout);
        ViewUtils.bindViews(this,this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarUtil.setDisplayBackIcon(actionBar,false);
            ToolbarUtil.removeShadow(actionBar,toolbar);
        }
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        tv_toolba_title.setText(getResources().getString(R.string.a_disclaimer));
        // The disclaimer resource is treated as a format string, with the app name passed as its
        // single format argument.
        String disclaimer = String.format(getResources().getString(R.string.disclaimer),getResources().getString(R.string.app_name));
        tv_disclaimer.setText(disclaimer);
        imgbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
