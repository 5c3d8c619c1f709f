/*
 * Subclasses NormalTaskHolder without adding anything, passing its row view and image loader
 * straight to the parent.
 */
package com.ixtario.task.core;

import android.support.annotation.NonNull;
import android.view.View;

public class NodesTaskHolder extends NormalTaskHolder {
    public NodesTaskHolder(@NonNull View itemView, ImageLoader imageLoader) {
        super(itemView, imageLoader);

    }

}
