// Stand-in for the ByteDance ad SDK's "dislike" dialog (com.bytedance.sdk.openadsdk.TTAdDislike):
// a plain list dialog of the ad's dislike reasons; choosing one closes the ad through the callback.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

public class TTAdDislike {
    private final Activity activity;
    private final List<String> reasons;
    private DislikeInteractionCallback callback;

    TTAdDislike(Activity activity, List<String> reasons) {
        this.activity = activity;
        this.reasons = reasons;
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(reasons.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, reasons.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
