/*
 * Wraps the item_example layout, whose root is a single FrameLayout, and holds two variables, a
 * ListItem and an untyped item data object. Those values can be set through setVariable or through
 * the typed setters. Both are stored and returned by the getters, but no view is written from
 * them: executeBindings only clears mDirtyFlags. Instances are built through the static inflate
 * and bind methods after the root tag is checked.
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

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.rcy.ListItem;

public class ItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final FrameLayout mboundView0;
    @Nullable
    private ListItem mItem;
    @Nullable
    private Object mItemData;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 1: only the root FrameLayout is captured.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        mboundView0 = (FrameLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Sets bit 4, which marks a pass as pending until executeBindings clears it.
            mDirtyFlags = 4L;
        }

        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The item id is cast to ListItem and may throw ClassCastException; itemData takes any
        // value; other ids return false.
        if (BR.item == variableId) {
            setItem((ListItem) variable);
        } else if (BR.itemData == variableId) {
            setItemData(variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable ListItem Item) {
        // Stores the value only: no flag is set and no rebind is requested.
        mItem = Item;
    }

    @Nullable
    public ListItem getItem() {
        return mItem;
    }

    public void setItemData(@Nullable Object ItemData) {
        // Like setItem, this stores the value without marking anything dirty.
        mItemData = ItemData;
    }

    @Nullable
    public Object getItemData() {
        return mItemData;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no local id is handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending bits; neither mItem nor mItemData is read here.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }
    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates item_example under root, attaching it only when attachToRoot is true.
        return DataBindingUtil.<ItemBinding>inflate(inflater, R.layout.item_example, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then validates and binds.
        return bind(inflater.inflate(R.layout.item_example, null, false), bindingComponent);
    }
    @NonNull
    public static ItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/item_example_0, or a RuntimeException is thrown.
        if (!"layout/item_example_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new ItemBinding(bindingComponent, view);
    }
}
