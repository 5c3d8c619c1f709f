/*
 * Wraps the fragment_discovery layout, a LinearLayout root holding one RecyclerView, and exposes
 * that list as the public field discoveryGroups. No variables are bound and nothing is observed,
 * so the binding's only work is finding the views once in the constructor. mDirtyFlags holds a
 * single pending bit that invalidateAll sets and executeBindings clears. Instances come from the
 * static inflate and bind methods.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quamevan.player.R;

public class DiscoveryBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final RecyclerView discoveryGroups;
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The RecyclerView takes slot 1, because slot 0 is always the root.
        sViewsWithIds.put(R.id.discovery_groups, 1);
    }

    public DiscoveryBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, because this layout watches no fields.
        super(bindingComponent, root, 0);
        // Size 2 covers the root in slot 0 and the list in slot 1.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        // Throws ClassCastException if the view with this id is not a RecyclerView.
        discoveryGroups = (RecyclerView) bindings[1];
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag used.
            mDirtyFlags = 1L;
        }

        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings pass clears the bit.
            return mDirtyFlags != 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every change notification returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized(this) {
            // With no bound expressions, a pass only resets the pending bit.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }
    @NonNull
    public static DiscoveryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_discovery under root, attaching it only when attachToRoot is true.
        return DataBindingUtil.<DiscoveryBinding>inflate(inflater, R.layout.fragment_discovery, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then checks the tag and binds.
        return bind(inflater.inflate(R.layout.fragment_discovery, null, false), bindingComponent);
    }
    @NonNull
    public static DiscoveryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DiscoveryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/fragment_discovery_0 is accepted; any other view throws.
        if (!"layout/fragment_discovery_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new DiscoveryBinding(bindingComponent, view);
    }
}
