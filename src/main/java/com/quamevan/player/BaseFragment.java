/*
 * Base for fragments that tracks pause state, keeps a state bundle inside its arguments across
 * pause and resume, and reports page start and end to analytics. onPause stores savedState under
 * save_state and calls the save hook; the next onResume reads it back and calls the restore hook.
 * An optional screen wake lock is configured by keepAwake, taken in onViewCreated and released in
 * onDestroyView. Helpers also manage EventBus registration under a lock and free view images and
 * drawable callbacks.
 */
package com.quamevan.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    private Lock lock = new ReentrantLock();
    /**
     * Created lazily by saveStateToArguments and reused on every later pause.
     */
    Bundle savedState;
    /**
     * isPaused starts true, so the first onResume also tries to restore a saved bundle.
     */
    public boolean isPaused = true, lastPaused = false;
    private boolean hasStarted = false;
    private PowerManager.WakeLock wakeLock;
    private boolean keepAwake = false;
    private Long timeOut;
    private String tag;

    public BaseFragment() {
        super();
        // Guarantees an arguments bundle, which saveStateToArguments writes into without a null
        // check.
        if (getArguments() == null)
            setArguments(new Bundle());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes effect only if keepAwake was called before the view is created; otherwise
        // keepAwake is false and nothing is acquired.
        wakeAcquire(timeOut, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(this, "onPause");
        synchronized (this) {
            lastPaused = true;
            isPaused = true;
        }
        saveStateToArguments();
        onUMEnd();
    }

    public void onUMStart() {
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    public void onUMEnd() {
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // hideActively fires only when the fragment turns hidden after it has been visible at
        // least once; hasStarted is never reset.
        if (isVisibleToUser)
            hasStarted = true;
        else {
            if (hasStarted)
                hideActively();
        }
    }

    public void hideActively() {

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(this, "onResume");
        onUMStart();
        // Captured before the flags are cleared, so the restore runs only when resuming from a
        // pause.
        boolean wasPaused = isPaused;
        lastPaused = false;
        isPaused = false;
        if (wasPaused) {
            restoreStateFromArguments();
        }
    }

    /**
     * Returns true only when a save_state bundle was found and handed to the restore hook.
     */
    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if (b != null) {
            savedState = b.getBundle("save_state");
            if (savedState != null) {
                onRestoreSaveStateWhenResume(savedState);
                return true;
            }
        }
        return false;
    }

    public void saveStateToArguments() {
        if (savedState == null)
            savedState = new Bundle();
        getArguments().putBundle("save_state", savedState);
        onSaveStateWhenPaused(savedState);
    }

    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedState) {
    }

    public void onSaveStateWhenPaused(Bundle savedState) {
    }

    public void registerEventBus() {
        // Always ends with a fresh registration. The lock keeps another caller from interleaving
        // between the isRegistered check and the register call. Errors from the bus are logged,
        // not thrown.
        unregisterEventBus();
        lock.lock();
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            lock.unlock();
        }
    }

    public void unregisterEventBus() {
        lock.lock();
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            lock.unlock();
        }
    }

    public void finish() {
        Activity a = getActivity();
        if (a != null)
            a.finish();
    }

    public <T extends View> T initViewById(final int id, View root) {
        // Returns null when root holds no view with this id.
        if (root.findViewById(id) != null)
            return root.findViewById(id);
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        wakeRelease();
    }

    public void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        releaseImage(view);
        // AdapterView is skipped because it rejects removeAllViews. Other groups have their
        // children cleaned recursively and are then emptied.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
            System.gc();
        }
    }


    public void releaseImage(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(null);
            releaseImageViewResouce(imageView);
        } else if (view instanceof ImageButton) {
            ImageButton imageView = (ImageButton) view;
            imageView.setImageBitmap(null);
            releaseImageViewResouce(imageView);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText("");
        }
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable unless it is already recycled; other drawable
     * types and a null view are left alone.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void releaseImageViewResouce(ImageButton imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public void wakeAcquire(Long timeOut, final String tag) {
        wakeAcquire(timeOut, tag, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
    }

    public void wakeAcquire(Long timeOut, final String tag, int flag) {
        Context context = getContext();
        if (keepAwake && context != null) {
            Object powerService = context.getSystemService(Context.POWER_SERVICE);
            if (powerService != null) {
                PowerManager powerManagerServiceManager = (PowerManager) powerService;
                // The lock is built once, with the first flag and tag given; later calls only
                // reacquire it when it is not held. Reference counting is turned off after the
                // first acquire, so one release frees it however many acquires came before.
                if (wakeLock == null) {
                    wakeLock = powerManagerServiceManager.newWakeLock(flag, tag);
                    // A null timeOut holds the lock until it is released; otherwise it lapses
                    // after timeOut milliseconds.
                    if (timeOut != null) {
                        wakeLock.acquire(timeOut);
                    } else {
                        wakeLock.acquire();
                    }
                    //no counting
                    wakeLock.setReferenceCounted(false);
                } else if (!wakeLock.isHeld()) {
                    if (timeOut != null) {
                        wakeLock.acquire(timeOut);
                    } else {
                        wakeLock.acquire();
                    }
                }
            }
        }
    }

    public void wakeAcquire() {
        wakeAcquire(timeOut, tag, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
    }

    public void wakeRelease() {
        // Guarded by keepAwake, so fragments that never opted in skip the release.
        if (keepAwake && wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Only records the settings. Acquisition happens in onViewCreated or in a later wakeAcquire()
     * call, so this must be called before the view is created.
     */
    public void keepAwake(@Nullable Long timeOut, String tag) {
        keepAwake = true;
        this.timeOut = timeOut;
        this.tag = tag;
    }

    public FragmentManager safeGetChildFragmentManager() {
        // getChildFragmentManager throws when the fragment is not attached, so null is returned
        // instead and callers must check for it.
        if (isAdded()) {
            return getChildFragmentManager();
        }
        return null;
    }

}
