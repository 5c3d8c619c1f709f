/*
 * Inflates the loading layout and writes into it the text given through setLoadingText.
 */
package com.quamevan.player.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.widget.BaseDialogFragment;

/**
 * The loading overlay of LoadingBaseFragment: a spinner and the text it was given.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private String loadingText;

    /**
     * Read only in onCreateView, so it must be set before the dialog shows; a later call does not
     * change the text already shown.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        ((TextView) view.findViewById(R.id.tv_loading_text)).setText(loadingText);
        return view;
    }
}
