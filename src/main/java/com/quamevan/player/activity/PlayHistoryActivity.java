package com.quamevan.player.activity;

import android.os.Bundle;

import com.quamevan.player.download.PlayHistoryFragment;

/**
 * Play history page: hosts a PlayHistoryFragment, which has its own title bar.
 */
public class PlayHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlayHistoryFragment()).commit();
        }
    }
}
