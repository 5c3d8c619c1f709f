/*
 * Binds one ChannelItem to a row made of a ConstraintLayout that contains a TextView. The TextView
 * shows the item's channel name, and both views receive the item's isSelected value through
 * BaseDataBindingAdapter.setSourceSelected. State is kept in mItem and in mDirtyFlags, a bit set
 * in which 0x1 means the observed isSelected field changed, 0x2 means a new item was set, and 0x4
 * means every view must be rewritten. setItem and the isSelected listener only set bits and ask
 * for a rebind; executeBindings later takes the bits, clears them, and updates only the views
 * those bits call for.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.quamevan.player.discovery.BR;

public class ChannelPickerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    // item
    @Nullable
    private com.quamevan.player.discovery.live.model.ChannelItem mItem;
    /**
     * Starts with every bit set so no branch is skipped before the constructor's invalidateAll
     * narrows it to 0x4; it is read and written only inside synchronized(this) blocks.
     */
    private long mDirtyFlags = -1L;

    public ChannelPickerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, local id 0, which executeBindings fills with
        // item.isSelected.
        super(bindingComponent, root, 1);
        // Collects the 2 bound views from their layout tags: index 0 is the root ConstraintLayout
        // and index 1 is the TextView.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Attaches this binding to the root view so it can be found from that view later.
        setRootTag(root);
        // Makes the first pass treat every view as dirty, so the text and selection are written
        // even if setItem is never called, in which case both values are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x4 alone already passes both the 0x6 and 0x7 masks
            // in executeBindings, so every view is rewritten.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including a lone 0x1 from an isSelected change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the item variable is recognised; any other id returns false so the caller can tell
        // it was not applied. A value that is not a ChannelItem fails the cast with
        // ClassCastException.
        if (BR.item == variableId) {
            setItem((com.quamevan.player.discovery.live.model.ChannelItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable com.quamevan.player.discovery.live.model.ChannelItem Item) {
        // Stores the reference only; no view changes until executeBindings runs. Null is accepted
        // and later leads to a null name and selection.
        this.mItem = Item;
        synchronized (this) {
            // 0x2 makes the next pass reread item.data.name as well as the selection, and move the
            // isSelected listener to the new item.
            mDirtyFlags |= 0x2L;
        }
        // Tells listeners of this binding that item changed, before the rebind is queued.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public com.quamevan.player.discovery.live.model.ChannelItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the isSelected field registered by updateRegistration in executeBindings;
        // it is the only registered id, so every other id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeItemIsSelected((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItemIsSelected(android.databinding.ObservableField<java.lang.Boolean> ItemIsSelected, int fieldId) {
        // fieldId 0 is the whole-value notification an ObservableField sends from set(); only that
        // case dirties the row, and returning true lets the library schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                // Sets only 0x1, so the next pass updates the selection but leaves the text alone,
                // because 0x1 & 0x6 is 0.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the bits under the lock, so a change that arrives during this pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemDataName = null;
        com.quamevan.player.discovery.live.model.ChannelItem item = mItem;
        com.quamevan.player.live.Channel itemData = null;
        java.lang.Boolean itemIsSelectedGet = null;
        android.databinding.ObservableField<java.lang.Boolean> itemIsSelected = null;

        // 0x7 covers every reason to rebind. With flags equal to 0x1, this block runs but the 0x6
        // branch below is skipped, so itemDataName stays null and the text is not written.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x6L) != 0) {

                    // A null item or null data leaves the name null, and that null is passed to
                    // setText as it is.
                    if (item != null) {
                        // read item.data
                        itemData = item.getData();
                    }
                    if (itemData != null) {
                        // read item.data.name
                        itemDataName = itemData.getName();
                    }
            }

            if (item != null) {
                // read item.isSelected
                itemIsSelected = item.isSelected;
            }
            // Points slot 0 at the current item's isSelected field, moving the listener when the
            // item changed or removing it when the field is null.
            updateRegistration(0, itemIsSelected);


            // A null item or null field leaves the selection value null, and that null is still
            // handed to the adapter.
            if (itemIsSelected != null) {
                // read item.isSelected.get()
                itemIsSelectedGet = itemIsSelected.get();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The root layout and the label both receive the same selection value, and they do so
            // on every pass.
            com.quamevan.player.discovery.rcy.BaseDataBindingAdapter.setSourceSelected(this.mboundView0, itemIsSelectedGet);
            com.quamevan.player.discovery.rcy.BaseDataBindingAdapter.setSourceSelected(this.mboundView1, itemIsSelectedGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The text is written only when the item was replaced or on a full invalidate.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemDataName);
        }
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent set through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates item_channel_picker under root and attaches it only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<ChannelPickerBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_picker, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent, then checks the tag and binds the detached view.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_picker, null, false), bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelPickerBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry the tag layout/item_channel_picker_0; any other view, including
        // one with no tag, throws.
        if (!"layout/item_channel_picker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.quamevan.player.discovery.databinding.ChannelPickerBinding(bindingComponent, view);
    }
}
