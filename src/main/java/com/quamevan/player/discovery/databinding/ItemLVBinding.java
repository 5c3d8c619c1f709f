/*
 * Holds the views of one local video row and writes a LocalVideoItem's name and date into them.
 * Callers create it through inflate or bind, which check the layout's root tag and then run the
 * constructor. setItem stores the item and sets a dirty bit, and the binding framework's later
 * pass calls executeBindings, which takes the bits and fills the two text views. The dirty bits in
 * mDirtyFlags are the only state shared between the setters and that pass, and both sides touch
 * them only under the lock.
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
import com.quamevan.player.discovery.local.LocalVideo;
import com.quamevan.player.discovery.local.LocalVideoItem;

/**
 * Binds one local video row: name and date, and the swipe-to-delete button and its confirm tip.
 */
public class ItemLVBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the item changed and bit 2 means everything must be redrawn. The constructor's
     * call to invalidateAll replaces the starting -1 with 2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ViewGroup mboundView0;
    @NonNull
    public final TextView tvLvName;
    @NonNull
    public final TextView tvLvDate;
    @NonNull
    public final TextView itemLvSwipeDel;
    @NonNull
    public final TextView jSwipeTip;
    @Nullable
    private LocalVideoItem mItem;

    public ItemLVBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Picks out the five tagged views of the layout, root first, in the order the array
        // indices below expect.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        this.tvLvName = (TextView) bindings[1];
        this.tvLvName.setTag(null);
        this.tvLvDate = (TextView) bindings[2];
        this.tvLvDate.setTag(null);
        this.itemLvSwipeDel = (TextView) bindings[3];
        this.itemLvSwipeDel.setTag(null);
        this.jSwipeTip = (TextView) bindings[4];
        this.jSwipeTip.setTag(null);
        // Marks the root as belonging to this binding before the first rebind is requested.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since bit 2 alone already passes the check against mask
            // 3.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from a setItem or invalidateAll until executeBindings zeroes the flags.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the item variable is known here, and other ids return false. A value of another
        // type throws ClassCastException at the cast.
        if (BR.item == variableId) {
            setItem((LocalVideoItem) variable);
            return true;
        }
        return false;
    }

    /**
     * Replacing the item is what schedules a rebind, because onFieldChange reports no observed
     * fields. Edits inside the item's data show only after another setItem or invalidateAll.
     */
    public void setItem(@Nullable LocalVideoItem Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public LocalVideoItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing inside the lock means a setItem arriving during the pass sets a fresh bit
            // and gets its own pass.
            mDirtyFlags = 0L;
        }
        LocalVideoItem item = mItem;
        LocalVideo data = null;
        String name = null;
        String date = null;
        // Example: after setItem the flags are 1 and 1 & 3 = 1; after invalidateAll they are 2 and
        // 2 & 3 = 2; either way the texts are written. A null item or null data leaves name and
        // date null, so both texts are set from null.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            data = item.getData();
        }
        if (data != null) {
            name = data.getName();
            date = data.getDate();
        }
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvLvName, name);
            TextViewBindingAdapter.setText(this.tvLvDate, date);
        }
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemLVBinding>inflate(inflater, com.quamevan.player.R.layout.item_local_vieo, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_local_vieo, null, false), bindingComponent);
    }

    @NonNull
    public static ItemLVBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag, so a view from any other layout fails
        // here before a cast can go wrong.
        if (!"layout/item_local_vieo_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemLVBinding(bindingComponent, view);
    }
}
