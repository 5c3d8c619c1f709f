package com.quamevan.player.activity;

import android.os.Bundle;

import com.quamevan.player.download.MyFavoriteFragment;

/**
 * Favourites page: hosts a MyFavoriteFragment, which has its own title bar.
 */
public class MyFavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFavoriteFragment()).commit();
        }
    }
}
