/*
 * Base class for the app's activities. Each instance is registered with the application interface
 * on create and removed on destroy. The class tracks whether the activity is in the foreground,
 * whether its state has been saved, and whether it was finished by a back press. It also keeps a
 * list of fragment back-press listeners for subclasses to consult, replaces the configuration when
 * the font scale is not 1, and clears Glide's memory cache on destroy in TV packages.
 */
package com.quamevan.player.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Listeners are only appended and are never removed here. getOnFragmentInteractionListener
     * hands out this live list, not a copy.
     */
    private List<OnFragmentInteractionListener> onFragmentInteractionListener = new ArrayList<>();
    /**
     * Cleared in onPause and set again in onResume, so it is true only while the activity is
     * resumed or before its first pause.
     */
    private boolean isTopActivity = true;
    private boolean isSavingInState;
    private boolean isFinishedByBackPressed;

    public void loadComplete() {
    }

    public void onLoading() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The null check lets activities start even when no application interface is installed.
        // The matching removal in onDestroy uses the same guard.
        if (UtilBase.getApplicationInterface() != null) {
            UtilBase.getApplicationInterface()._addActivity(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (UtilBase.getApplicationInterface() != null) {
            UtilBase.getApplicationInterface()._removeActivity(this);
        }
        super.onDestroy();
        // Cache clearing runs after super.onDestroy and only for the TV package.
        if (UtilBase.isTVPackage()) {
            clearCacheMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isTopActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isTopActivity = true;
    }

    public boolean isTopActivity() {
        return isTopActivity;
    }


    @Override
    public Resources getResources() {
        Resources ret = super.getResources();
        // Whenever the current font scale is not exactly 1, the resources are updated with a newly
        // constructed Configuration. The same Resources object is returned on both paths.
        if (ret.getConfiguration().fontScale != 1f) {
            ret.updateConfiguration(new Configuration(), ret.getDisplayMetrics());
            return ret;
        }
        return ret;
    }
    public interface BaseInteractive {
        void doSomething(Object... objects);
    }

    //清除缓存内存
    public boolean clearCacheMemory() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(UtilBase.getAppContext()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return false;
    }

    public boolean isFinishedByBackPressed() {
        return isFinishedByBackPressed;
    }

    public void setFinishedByBackPressed(boolean finishedByBackPressed) {
        isFinishedByBackPressed = finishedByBackPressed;
    }

    public interface OnFragmentInteractionListener {
        boolean onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set when state is saved and reset only in onRestoreInstanceState, not in onResume. After
        // a save that is not followed by a restore, it stays true.
        this.isSavingInState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.isSavingInState = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    public boolean isSavingInState() {
        return isSavingInState;
    }

    public void addOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        onFragmentInteractionListener.add(listener);
    }

    public List<OnFragmentInteractionListener> getOnFragmentInteractionListener() {
        return onFragmentInteractionListener;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
