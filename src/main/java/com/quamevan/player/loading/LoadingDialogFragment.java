package com.quamevan.player.loading;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.quamevan.player.common.widget.BaseDialogFragment;

/**
 * The loading dialog of LoadingBaseFragment: a spinner with the loading text.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private String loadingText;

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(loadingText);
        return dialog;
    }
}
