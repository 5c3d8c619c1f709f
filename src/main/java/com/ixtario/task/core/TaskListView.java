/*
 * Subclasses RecyclerView with only the three standard constructors, each passing its arguments
 * straight to the matching super constructor, so it can be built from code or inflated from XML.
 */
package com.ixtario.task.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TaskListView extends RecyclerView {

    public TaskListView(@NonNull Context context) {
        super(context);
    }


    public TaskListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
