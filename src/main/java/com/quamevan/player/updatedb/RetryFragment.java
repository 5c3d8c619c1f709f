/*
 * Builds a non-cancelable dialog whose text and retry type arrive through the argument Bundle that
 * newInstance sets. Neither button calls back directly. Each posts a DownloadTaskEvent on the
 * default EventBus, and the registered subscribers decide what happens next.
 */
package com.quamevan.player.updatedb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The update's error dialog: "retry" posts the retry type it was given (1215, which UpdateDBManager
 * retries), "cancel" posts 1216, which UpdateDBPresenter honours only when the film DB is usable.
 */
public class RetryFragment extends BaseDialogFragment {

    public static RetryFragment newInstance(String strText, int nRetryType) {
        RetryFragment fragment = new RetryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", strText);
        bundle.putInt("retryType", nRetryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches cannot close it, so the user has to choose one of the
        // two buttons.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_retry, container, false);
        ((TextView) view.findViewById(R.id.txt_retry_tip)).setText(getArguments().getString("text"));
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before posting. The state-loss variant keeps the dismissal from
                // throwing if the activity's state was already saved.
                dismissAllowingStateLoss();
                // The type comes back from the arguments at click time, so it is the value
                // newInstance was given.
                EventBus.getDefault().post(new DownloadTaskEvent(getArguments().getInt("retryType"), null));
            }
        });
        view.findViewById(R.id.btn_retry_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button leaves the dialog open, so closing it falls to whichever subscriber
                // handles 1216.
                EventBus.getDefault().post(new DownloadTaskEvent(1216, null));
            }
        });
        return view;
    }
}
