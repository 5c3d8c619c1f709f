/*
 * Holds the views of one local video folder row and writes a LocalVideoFolderItem's name and video
 * count into them. inflate or bind build it after checking the layout's root tag. setItem stores
 * the item and sets a dirty bit, and the binding framework's later pass calls executeBindings,
 * which takes and clears the bits under the lock and fills both texts. The item and the dirty bits
 * are the only state the setters share with that pass.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.local.LocalVideoFolder;
import com.quamevan.player.discovery.local.LocalVideoFolderItem;
import com.quamevan.player.discovery.rcy.BaseDataBindingConversion;

/**
 * Binds one local video folder row: the folder's name and its number of videos.
 */
public class ItemLVFolderBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts at -1, but the constructor's invalidateAll sets it to 2. setItem adds bit 1, and
     * executeBindings redraws when either bit of mask 3 is set.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView tvLvFolderName;
    @NonNull
    public final TextView tvLvFolderCount;
    @Nullable
    private LocalVideoFolderItem mItem;

    public ItemLVFolderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three tagged views come back: the LinearLayout root at index 0, then the name and count
        // texts.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvLvFolderName = (TextView) bindings[1];
        this.tvLvFolderName.setTag(null);
        this.tvLvFolderCount = (TextView) bindings[2];
        this.tvLvFolderCount.setTag(null);
        setRootTag(root);
        // Schedules the first fill, so a new row has its texts set even before any item arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        // requestRebind leaves the work to the framework's next pass rather than writing the views
        // at once.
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
        // Any variable id other than item is refused with false. A value for item that is not a
        // LocalVideoFolderItem fails at the cast.
        if (BR.item == variableId) {
            setItem((LocalVideoFolderItem) variable);
            return true;
        }
        return false;
    }

    /**
     * Each call sets bit 1 and requests a pass, even when the same item is set again. Several
     * calls before the pass runs are served by one executeBindings.
     */
    public void setItem(@Nullable LocalVideoFolderItem Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public LocalVideoFolderItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because this binding watches no observable fields, so changes inside the
        // item's data stay unseen until setItem or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing together under the lock means a bit set by a concurrent setItem
            // is never lost: it lands either in this pass or in the next.
            mDirtyFlags = 0L;
        }
        LocalVideoFolderItem item = mItem;
        LocalVideoFolder data = null;
        String name = null;
        Integer count = null;
        // A null item or null data leaves name and count null. The name text is then cleared, and
        // the null count goes on to convertLong2Str as is.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            data = item.getData();
        }
        if (data != null) {
            name = data.getName();
            count = data.getCount();
        }
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvLvFolderName, name);
            // The count is turned into text by convertLong2Str before it reaches the count view.
            TextViewBindingAdapter.setText(this.tvLvFolderCount, BaseDataBindingConversion.convertLong2Str(count));
        }
    }

    @NonNull
    public static ItemLVFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemLVFolderBinding>inflate(inflater, com.quamevan.player.R.layout.item_local_vieo_folder, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemLVFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVFolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_local_vieo_folder, null, false), bindingComponent);
    }

    @NonNull
    public static ItemLVFolderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemLVFolderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for the folder layout is accepted. Anything else throws
        // RuntimeException with the tag it found.
        if (!"layout/item_local_vieo_folder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemLVFolderBinding(bindingComponent, view);
    }
}
