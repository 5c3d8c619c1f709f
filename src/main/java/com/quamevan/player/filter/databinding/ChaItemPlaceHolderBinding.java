/*
 * Binds the item_channel_discover_placeholder layout, a ConstraintLayout root with no other mapped
 * views, and accepts a chaItem variable that is stored but never shown. invalidateAll, which the
 * constructor calls, sets dirty bit 0x2, and executeBindings only clears the bits, so binding
 * leaves the layout as inflated. The static inflate overloads default the component to
 * DataBindingUtil.getDefaultComponent and lead through DataBindingUtil.inflate or bind.
 */
package com.quamevan.player.filter.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.filter.BR;

public class ChaItemPlaceHolderBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private Object mChaItem;
    @NonNull
    private final ConstraintLayout mboundView0;
    public ChaItemPlaceHolderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Only the root is mapped, so the bindings array has one slot, and the cast to
        // ConstraintLayout relies on the layout's root type.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Sets the flags to 0x2 and requests a rebind, so a binding is pending from construction
        // on.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit, including the 0x2 left by the constructor, counts as pending until
        // executeBindings zeroes the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.chaItem == variableId) {
            setChaItem(variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Stores the value only. No bit is set and no rebind is requested, so assigning an item does
     * not change hasPendingBindings.
     */
    public void setChaItem(@Nullable Object ChaItem) {
        this.mChaItem = ChaItem;
    }
    @Nullable
    public Object getChaItem() {
        return mChaItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot and the zeroing happen inside the lock. The snapshot itself is not used,
        // because there are no expressions to evaluate.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ChaItemPlaceHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemPlaceHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ChaItemPlaceHolderBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_discover_placeholder, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ChaItemPlaceHolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemPlaceHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, then validates through bind.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_discover_placeholder, null, false), bindingComponent);
    }
    @NonNull
    public static ChaItemPlaceHolderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemPlaceHolderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException when the root's tag is not this layout's tag, for example when
        // handed a view inflated from item_channel_discover.
        if (!"layout/item_channel_discover_placeholder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChaItemPlaceHolderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): chaItem
        flag 1 (0x2L): null
    flag mapping end*/
}
