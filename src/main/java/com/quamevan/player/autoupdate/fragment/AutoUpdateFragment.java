/*
 * Update prompt dialog. Texts come from configLowAppVersion, and force, version and tips come from
 * the arguments. OK is disabled once it posts the start event, and is re-enabled by a failure
 * event or by 1810. Events are handled on the main thread only while a view exists: the
 * subscription is made in onCreateView and dropped in onDestroyView.
 */
package com.quamevan.player.autoupdate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.UpdateConstant;
import com.quamevan.player.base.R;
import com.quamevan.player.common.widget.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks to update the app (arguments tips, version, force). "OK" posts AutoUpdateEvent 1808, which
 * starts AutoUpdateManager's download; "cancel" (not offered when forced) posts 1817, which stops
 * it. The download's progress (1809) and failures (1816, 1818: MD5 check failed) show here.
 */
public class AutoUpdateFragment extends BaseDialogFragment {
    /**
     * Default to empty, so an unconfigured dialog shows blanks rather than "null".
     */
    private String mTitle = "";
    private String mMessage = "";
    private String mCancel = "";
    private String mOk = "";
    private String mForce = "";
    private TextView mTxtMessage;
    private TextView mBtnOk;

    /**
     * Must be called before the view is built; these fields are read only in onCreateView.
     */
    public void configLowAppVersion(String title, String message, String cancel, String ok, String force) {
        mTitle = title;
        mMessage = message;
        mCancel = cancel;
        mOk = ok;
        mForce = force;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set. Forcing blocks back and outside dismissal and hides the cancel
        // button.
        boolean force = getArguments().getBoolean(UpdateConstant.BUNDLE_NAME_FORCE);
        setCancelable(!force);
        registerEventBus();
        View view = inflater.inflate(R.layout.fragment_auto_update, container, false);
        ((TextView) view.findViewById(R.id.txt_update_title)).setText(mTitle + " " + getArguments().getString(UpdateConstant.BUNDLE_NAME_VERSION));
        ((TextView) view.findViewById(R.id.txt_update_tips)).setText(getArguments().getString(UpdateConstant.BUNDLE_NAME_TIPS));
        mTxtMessage = view.findViewById(R.id.txt_update_message);
        // The forced text replaces the normal message.
        mTxtMessage.setText(force ? mForce : mMessage);
        mBtnOk = view.findViewById(R.id.btn_update_ok);
        mBtnOk.setText(mOk);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot post 1808 again while the download runs.
                mBtnOk.setEnabled(false);
                EventBus.getDefault().post(new AutoUpdateEvent(1808, null));
            }
        });
        TextView btnCancel = view.findViewById(R.id.btn_update_cancel);
        btnCancel.setText(mCancel);
        btnCancel.setVisibility(force ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AutoUpdateEvent(1817, null));
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoUpdateEvent(AutoUpdateEvent event) {
        // Ignores events that arrive before the view exists.
        if (mBtnOk == null) {
            return;
        }
        switch (event.mMsgType) {
            case 1809:
                // The event's Integer data fills the downloading text.
                mTxtMessage.setText(getString(R.string.autoupdate_downloading, (Integer) event.mMsgData));
                break;
            case 1816:
            // Both failures re-enable OK so the user can retry.
            case 1818:
                mTxtMessage.setText(event.mMsgType == 1818 ? R.string.autoupdate_md5_failed : R.string.autoupdate_download_failed);
                mBtnOk.setEnabled(true);
                break;
            case 1810:
                mTxtMessage.setText(R.string.autoupdate_downloaded);
                mBtnOk.setEnabled(true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterEventBus();
        super.onDestroyView();
    }
}
