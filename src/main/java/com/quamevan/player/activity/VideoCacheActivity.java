/*
 * Shows a VideoCacheFragment in container. It adds the fragment only on first creation, because on
 * recreation the fragment manager restores the existing fragment and adding it again would create
 * a duplicate.
 */
package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quamevan.player.R;
import com.quamevan.player.play.VideoCacheFragment;

public class VideoCacheActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);

        if (savedInstanceState == null) {
            VideoCacheFragment fragment = new VideoCacheFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
