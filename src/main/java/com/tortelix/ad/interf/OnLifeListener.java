package com.tortelix.ad.interf;

/**
 * The page life events LifeFragment passes on.
 */
public interface OnLifeListener {
    void onResume();

    void onPause();

    void onDestroy();
}
