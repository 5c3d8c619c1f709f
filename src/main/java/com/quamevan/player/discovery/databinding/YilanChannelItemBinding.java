/*
 * Gives typed access to the views of fg_channel_item: a RecyclerView for a channel's videos and an
 * error-tip TextView under a ConstraintLayout root. No data is bound. sViewsWithIds lets
 * mapBindings find the two views by id, and the public fields are how the caller reaches them.
 * inflate and bind construct the binding only after the root tag matches fg_channel_item.
 * executeBindings only clears the single dirty bit set by invalidateAll.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;

public class YilanChannelItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final RecyclerView channelVideos;
    @NonNull
    public final TextView errorTip;
    /**
     * Starts at -1, so hasPendingBindings is true until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootView;

    // Maps the layout's view ids to their index in the bindings array
    static {
        // The slot indices must match the casts in the constructor, and the size 3 given to
        // mapBindings counts these two views plus the root in slot 0.
        sViewsWithIds.put(R.id.channel_videos, 1);
        sViewsWithIds.put(R.id.error_tip, 2);
    }

    public YilanChannelItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The ids in sViewsWithIds locate the list and the tip, so only the root's layout tag
        // needs clearing afterwards.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.channelVideos = (RecyclerView) bindings[1];
        this.errorTip = (TextView) bindings[2];
        this.rootView = (ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // Queues a pass that only clears the flag, since no view depends on bound data.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment works because bit 1 is the only flag.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    protected void executeBindings() {
        // Clearing the flag is all that happens; the views are left for the caller to fill.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static YilanChannelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflated from com.quamevan.player.R although the class sits in the discovery package.
        return DataBindingUtil.inflate(inflater, R.layout.fg_channel_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static YilanChannelItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then runs the tag check in bind before mapping views.
        return bind(inflater.inflate(R.layout.fg_channel_item, null, false), bindingComponent);
    }

    @NonNull
    public static YilanChannelItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other or missing root tag is rejected with a RuntimeException that names the tag
        // found.
        if ("layout/fg_channel_item_0".equals(view.getTag())) {
            return new YilanChannelItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    public boolean setVariable(int variable, @Nullable Object obj) {
        // No variables exist in this layout, and the value passed in is not kept.
        return true;
    }

}
