/*
 * Forwards an Activity's resume, pause and destroy callbacks to an OnLifeListener by adding a
 * UI-less fragment to it. init acts only when the context is an Activity and ignores any other
 * context; exceptions from the transaction are logged instead of thrown.
 */
package com.tortelix.ad.module;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.tortelix.ad.interf.OnLifeListener;
import com.tortelix.ad.util.LogUtils;

/**
 * LifeFragment
 * [页面生命周期监听]
 */
public class LifeFragment extends Fragment {

    private static final String TAG = "LifeFragment";

    private OnLifeListener onLifeListener;
    /**
     * The fragment is added with no container under tag "life" and without checking for an
     * existing one, so each call adds another fragment and another set of callbacks; commit is
     * asynchronous, so callbacks begin once the transaction runs.
     */
    public static void init(Context context, OnLifeListener listener) {
        try {
            if (context instanceof Activity) {
                LifeFragment fragment = new LifeFragment();
                fragment.setOnLifeListener(listener);
                FragmentManager manager = ((Activity) context).getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(fragment, "life").commit();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The listener is set before the fragment is added, so it is in place for the first onResume.
     */
    private void setOnLifeListener(OnLifeListener onLifeListener){
        this.onLifeListener = onLifeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // If the system recreates this fragment through its no-argument constructor, the listener
        // is null, which is why every callback checks for it.
        if(onLifeListener != null){
            onLifeListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
        if(onLifeListener != null){
            onLifeListener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        if(onLifeListener != null){
            onLifeListener.onDestroy();
        }
    }
}
