/*
 * Wraps the channel ad layout, a root FrameLayout that holds a second FrameLayout container, and
 * takes no data variables. The container is exposed as a public field once inflate or bind
 * returns. setVariable declines every id, and executeBindings writes nothing, only clearing the
 * dirty state so hasPendingBindings turns false.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


/**
 * Binds the ad row of a channel's timeline: only the container the ad is shown in.
 */
public class CVItemAdBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Only bit 1 is ever used, and invalidateAll sets it. The starting -1 is replaced in the
     * constructor.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final FrameLayout itemChannelAdContainer;

    public CVItemAdBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots are reserved because nothing is observed.
        super(bindingComponent, root, 0);
        // Two slots: 0 is the root frame and 1 the container. The casts below depend on this
        // order.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.itemChannelAdContainer = (FrameLayout) bindings[1];
        this.itemChannelAdContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no variables, each id is reported as not handled, and the value is ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing is the whole pass: there is nothing to write, but after a pass
        // hasPendingBindings must report false instead of staying true forever.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static CVItemAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CVItemAdBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_ad, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CVItemAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the returned root is detached, then hands it to bind for the
        // tag check.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_ad, null, false), bindingComponent);
    }

    @NonNull
    public static CVItemAdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemAdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the ad layout carries this tag. Any other view throws before the
        // constructor casts its children.
        if (!"layout/item_channel_ad_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CVItemAdBinding(bindingComponent, view);
    }
}
