/*
 * Wraps the channel layout, whose root view is itself a TextView, and shows the name of a Channel
 * item in it. The item is assigned with setItem or through setVariable, and each of these marks a
 * dirty bit and schedules a rebind. executeBindings then reads the name under the dirty mask and
 * writes it. Instances come from the inflate overloads or from bind on a view already inflated
 * from the same layout.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.welnolio.yilan.api.model.Channel;

/**
 * Binds one short-video channel: its name.
 */
public class ChannelBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 is set by setItem and bit 2 by invalidateAll. The starting -1 becomes 2 in the
     * constructor, so the first pass always writes the name.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final TextView mboundView0;
    @Nullable
    private Channel mItem;

    public ChannelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One slot, the root, which is the TextView itself. No child views are bound.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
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
        // Any id other than BR.item is declined with false and leaves the item untouched. A
        // non-null value of another type throws ClassCastException at the cast.
        if (BR.item == variableId) {
            setItem((Channel) variable);
            return true;
        }
        return false;
    }

    public void setItem(@Nullable Channel Item) {
        // Stores before marking, so the pass triggered by requestRebind reads the new item.
        // notifyPropertyChanged tells any registered callbacks on this binding that the item
        // property changed.
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public Channel getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Read and zero the flags in one locked step, so a setItem from another thread during the
        // write is kept for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Channel item = mItem;
        String name = null;
        // Mask 3 is nonzero for setItem (1) or invalidateAll (2). A null item leaves the name
        // null, and the text is cleared.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            name = item.getName();
        }
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView0, name);
        }
    }

    @NonNull
    public static ChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ChannelBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the root is returned detached, and
        // bind then verifies its tag.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel, null, false), bindingComponent);
    }

    @NonNull
    public static ChannelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ChannelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the channel layout carries this tag. Any other view throws before the
        // constructor casts it to TextView.
        if (!"layout/item_channel_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChannelBinding(bindingComponent, view);
    }
}
