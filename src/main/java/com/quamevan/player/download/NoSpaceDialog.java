/*
 * Builds and shows a low-storage dialog whose message includes the formatted free size, then
 * attaches actions to its confirm button, ignore button and checkbox. Both buttons dismiss the
 * dialog and clear the showing flag held in States, and the checkbox stores the do-not-prompt
 * choice.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.paly.download_base.DownloadDBManager;

/**
 * 内存空间不足提示框
 */

public class NoSpaceDialog extends CustomDialogFragment
{
    /**
     * Only mFreeSize is read from mSize. TextUtil.formatSize turns it into the text placed after
     * the not-enough-room string.
     */
    public void showCleanDialog(final Context context, DownloadDBManager.CacheFileSize mSize,
                                FragmentManager fm)
    {
        showCleanDialog(context,
                TextUtil.getString(R.string.not_enough_room)
                        + TextUtil.formatSize(mSize.mFreeSize)
                        + context.getString(R.string.not_enough_room_plase)
                        + context.getString(R.string.not_enough_room_install)
                , fm);
        setConfirmBtnOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Confirm opens the activity from getMyActivityClass when isSoPackage is true.
                // Otherwise it clears the cache: a formatted size of exactly "0.0B" means there is
                // nothing to remove and shows a toast, and any other value is passed to doDelete.
                if (UtilBase.isSoPackage()) {
                    UtilBase.startActivity(context, UtilBase.getMyActivityClass());
                }
                else {
                    String size = CacheSettingUtil.getFormatSize(ClearCacheUtil.getFileSize());
                    if ("0.0B".equals(size)) {
                        ToastUtils.show(TextUtil.getString(R.string.delete_unwanted));
                    }
                    else {
                        ClearCacheUtil.doDelete(context, size);
                    }
                }
                dismiss();
                States.setIsCleanDilogShowing(false);
            }
        });

        setIgnoreBtnOnBtnClickListener(new OnBtnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Ignore opens the download history screen with defultFragmentIndex set to 1 in
                // its extras.
                Intent intent = new Intent(context, UtilBase.getDownloadHistoryActivityClass());
                Bundle bundle = new Bundle();
                bundle.putInt("defultFragmentIndex", 1);
                intent.putExtras(bundle);
                context.startActivity(intent);

                dismiss();
                States.setIsCleanDilogShowing(false);
            }
        });

        showCheckBox(true, TextUtil.getString(com.quamevan.player.common.R.string.no_prompt));
        setOnCheckBtnClickListener(new OnCheckBtnClickListener() {
            @Override
            public void onClick(View view, boolean isChecked)
            {
                // Stores the box's current state on every click, so unchecking the box again
                // undoes the setting.
                CacheSettingUtil.setIsNotPromptAnymore(getActivity(), isChecked);
            }
        });
    }
}
