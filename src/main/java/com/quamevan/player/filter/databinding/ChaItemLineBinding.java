/*
 * Binds the item_channel_discover_line layout, whose only mapped view is its root, and accepts a
 * chaItem variable that it stores but never applies to any view. invalidateAll sets dirty bit 0x2
 * and requests a rebind, and executeBindings only clears the flags, so a binding pass changes
 * nothing on screen. The static inflate and bind methods create instances after checking the
 * layout tag.
 */
package com.quamevan.player.filter.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.filter.BR;

public class ChaItemLineBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private Object mChaItem;
    @NonNull
    private final View mboundView0;
    public ChaItemLineBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One view is mapped: index 0, the root, which is kept only so its tag can be cleared.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // Replaces the all-ones initial flags with 0x2, so hasPendingBindings reports true until
        // the first executeBindings pass.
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
        // Only the chaItem id is accepted. Any other id returns false, telling the caller the
        // variable does not belong to this layout.
        if (BR.chaItem == variableId) {
            setChaItem(variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Only stores the item: no dirty bit is set and no rebind is requested, which matches
     * executeBindings never reading it.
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
        // The flags are cleared under the lock so hasPendingBindings returns false afterwards.
        // There are no view updates to run.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ChaItemLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ChaItemLineBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_discover_line, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ChaItemLineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then goes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_discover_line, null, false), bindingComponent);
    }
    @NonNull
    public static ChaItemLineBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemLineBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inflated root must carry this exact layout tag. Any other tag, or none, raises a
        // RuntimeException.
        if (!"layout/item_channel_discover_line_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChaItemLineBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): chaItem
        flag 1 (0x2L): null
    flag mapping end*/
}
