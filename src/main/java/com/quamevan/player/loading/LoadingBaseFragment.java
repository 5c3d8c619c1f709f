/*
 * Fragment base that holds at most one loading dialog at a time. showLoading replaces any dialog
 * it still holds with a new one carrying the given text, and dismissLoading closes that dialog and
 * forgets it.
 */
package com.quamevan.player.loading;

import android.support.v4.app.FragmentManager;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;

public class LoadingBaseFragment extends BaseFragment
{
    private LoadingDialogFragment mDlgLoading;

    public boolean showLoading(String strLoadingText)
    {
        boolean blRet = true;

        try
        {
            // Dismissing first keeps only one dialog on screen when showLoading is called twice
            // with no dismissLoading in between.
            if (null != mDlgLoading)
            {
                mDlgLoading.dismiss();
                mDlgLoading = null;
            }

            mDlgLoading = new LoadingDialogFragment();
            mDlgLoading.setLoadingText(strLoadingText);

            FragmentManager oSupportFragmentManager = safeGetChildFragmentManager();
            // Returns false without showing anything when no child fragment manager is available.
            if (null == oSupportFragmentManager)
            {
                return false;
            }

            mDlgLoading.showAllowingStateLoss(oSupportFragmentManager, "loading");
        }
        catch (Exception oEx)
        {
            oEx.printStackTrace();
            LogUtil.e(oEx, oEx.getMessage());
            // Any exception while building or showing the dialog is logged and reported as false
            // instead of being thrown to the caller.
            blRet = false;
        }

        return blRet;
    }


    /**
     * Returns true only when a dialog was held and dismissed, so a second call in a row returns
     * false.
     */
    public boolean dismissLoading()
    {
        boolean blRet = false;
        if (null != mDlgLoading)
        {
            mDlgLoading.dismiss();
            mDlgLoading = null;
            blRet = true;
        }

        return blRet;
    }
}
