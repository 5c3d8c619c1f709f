/*
 * A DialogFragment base class that can be shown after the host's state has been saved, runs an
 * optional callback when dismissed, and registers itself with the default EventBus. The show
 * methods set DialogFragment's own show flags through reflection and then commit the add
 * transaction themselves with the state-loss-tolerant commit.
 */
package com.quamevan.player.common.widget;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quamevan.player.common.LogUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class BaseDialogFragment extends DialogFragment
{
    protected DismissListener disListener = null;

    /**
     * Sets mDismissed and mShownByMe as show() would, then adds the fragment with
     * commitAllowingStateLoss, so showing after onSaveInstanceState does not throw. If reflection
     * fails, the error is only logged and the transaction is still committed.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag)
    {
        try
        {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            
            if (dismissed == null || shownByMe == null)
            {
                show(manager, tag);
                return;
            }

            dismissed.setAccessible(true);
            dismissed.set(this, false);
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
            
        }
        catch (Exception ex)
        {
            LogUtil.e(ex);
        }
        
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Same as showAllowingStateLoss, but commits synchronously, so the fragment is added before
     * this method returns.
     */
    public void showNowAllowingStateLoss(FragmentManager manager, String tag)
    {
        try
        {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            
            if (dismissed == null || shownByMe == null)
            {
                show(manager, tag);
                return;
            }

            dismissed.setAccessible(true);
            dismissed.set(this, false);
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
            
        }
        catch (Exception ex)
        {
            LogUtil.e(ex);
        }
        
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitNowAllowingStateLoss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The listener runs before the framework's own dismiss handling.
        if (disListener != null)
        {
            disListener.action();
        }
        super.onDismiss(dialog);
    }

    /**
     * Unregistering first means the fragment ends up registered exactly once, even if this is
     * called repeatedly; EventBus errors are logged, not thrown.
     */
    public void registerEventBus()
    {
        unregisterEventBus();
        try
        {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
    }

    public void unregisterEventBus()
    {
        try
        {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
    }

    public void setDisListener(DismissListener disListener)
    {
        this.disListener = disListener;
    }

    interface DismissListener
    {
        void action();
    }
}
