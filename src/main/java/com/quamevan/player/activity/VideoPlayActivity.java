/*
 * Hosts one video-playback fragment in R.id.container and relays back presses to it through a list
 * of OnFragmentInteractionListener. On create it reuses a fragment the fragment manager has
 * already restored, or adds a new one. A new intent clears the list and puts in a fresh fragment.
 * Activity results and the final release go to the UMShareAPI share SDK.
 */
package com.quamevan.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quamevan.player.R;
import com.quamevan.player.play.VideoPlayBaseFragment;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends BaseActivity {

    /**
     * Built in onCreate before initView fills it, so it must not be used earlier; it holds the
     * fragment currently in the container.
     */
    List<OnFragmentInteractionListener> onFragmentInteractionListeners;
    private WeakReference<VideoPlayBaseFragment> videoPlayBaseFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        onFragmentInteractionListeners = new ArrayList<>();
        initView();
    }

    private void initView() {
        // After the activity is recreated the fragment manager has already restored the old
        // fragment, so reusing it here keeps a second one from being stacked in the same
        // container.
        Object existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof VideoPlayBaseFragment) {
            videoPlayBaseFragment = new WeakReference<>((VideoPlayBaseFragment) existing);
            onFragmentInteractionListeners.add(videoPlayBaseFragment.get());
            return;
        }
        videoPlayBaseFragment = new WeakReference<>(new VideoPlayBaseFragment());
        onFragmentInteractionListeners.add(videoPlayBaseFragment.get());
        getSupportFragmentManager().beginTransaction().add(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the listeners; super is not called, so the activity does not
        // finish here by itself.
        for (OnFragmentInteractionListener listener : onFragmentInteractionListeners) {
            listener.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old fragment's listener is dropped first, so back presses reach only the new
        // fragment.
        onFragmentInteractionListeners.clear();
        VideoPlayBaseFragment newFragment = new VideoPlayBaseFragment();
        onFragmentInteractionListeners.add(newFragment);
        // If the old fragment is still attached it is replaced and reset() is called on the new
        // one; otherwise the new fragment is simply added.
        if (null != videoPlayBaseFragment && null != videoPlayBaseFragment.get() && videoPlayBaseFragment.get().isAdded()) {
            videoPlayBaseFragment = new WeakReference<>(newFragment);
            videoPlayBaseFragment.get().reset();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
        } else {
            videoPlayBaseFragment = new WeakReference<>(newFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.container, videoPlayBaseFragment.get()).commitAllowingStateLoss();
        }

    }
}
