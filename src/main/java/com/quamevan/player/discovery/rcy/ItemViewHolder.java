package com.quamevan.player.discovery.rcy;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holds a row's view, its binding (null for a layout without data binding) and the views its
 * presenter asked for by id.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding binding;
    final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView, ViewDataBinding binding) {
        super(itemView);
        this.binding = binding;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }
}
