/*
 * Binds one StreamItem to a row that holds a TextView. The TextView shows the stream's definition
 * and receives the item's isSelected value through BaseDataBindingAdapter.setSourceSelected.
 * mDirtyFlags records why a rebind is needed: 0x1 means the observed isSelected field changed, 0x2
 * means a new item was set, and 0x4 means everything must be redrawn. Setters and the field
 * listener only set bits; executeBindings takes and clears them, rewrites the text for 0x2 or 0x4,
 * and re-applies the selection for any bit.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.quamevan.player.discovery.BR;

public class ChannelStreamBinding extends ViewDataBinding {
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
    private com.quamevan.player.discovery.live.model.StreamItem mItem;
    /**
     * Every bit starts set, and the constructor's invalidateAll then narrows the value to 0x4; it
     * is accessed only under synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public ChannelStreamBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, local id 0, holds the item's isSelected field once executeBindings
        // registers it.
        super(bindingComponent, root, 1);
        // Index 0 of the returned array is the root ConstraintLayout and index 1 is the TextView.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Queues a first full pass so the text and selection are set even before any item is
        // given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 alone passes both the 0x6 and 0x7 masks, so a full pass rewrites the text and
            // the selection.
            mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the item id is handled; any other id returns false, and a value of another type
        // throws ClassCastException at the cast.
        if (BR.item == variableId) {
            setItem((com.quamevan.player.discovery.live.model.StreamItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable com.quamevan.player.discovery.live.model.StreamItem Item) {
        // Only the reference is stored here; the view changes in executeBindings, and a null item
        // gives null text and a null selection.
        this.mItem = Item;
        synchronized (this) {
            // 0x2 causes the definition to be reread and the isSelected listener to move to the
            // new item.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public com.quamevan.player.discovery.live.model.StreamItem getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the only registered observable, the item's isSelected field.
        switch (localFieldId) {
            case 0:
                return onChangeItemIsSelected((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItemIsSelected(android.databinding.ObservableField<java.lang.Boolean> ItemIsSelected, int fieldId) {
        // ObservableField.set reports fieldId 0; that is the only change that dirties the row.
        if (fieldId == 0) {
            synchronized (this) {
                // 0x1 alone updates the selection but skips the text, since 0x1 & 0x6 is 0.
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
            dirtyFlags = mDirtyFlags;
            // Clears the bits under the lock so changes made during the pass trigger a new pass.
            mDirtyFlags = 0;
        }
        java.lang.String itemDataDefinition = null;
        com.quamevan.player.discovery.live.model.StreamItem item = mItem;
        com.quamevan.player.live.Stream itemData = null;
        java.lang.Boolean itemIsSelectedGet = null;
        android.databinding.ObservableField<java.lang.Boolean> itemIsSelected = null;

        if ((dirtyFlags & 0x7L) != 0) {


            // With flags equal to 0x1 this branch is skipped, so itemDataDefinition stays null and
            // the text write further down is skipped as well.
            if ((dirtyFlags & 0x6L) != 0) {

                    if (item != null) {
                        // read item.data
                        itemData = item.getData();
                    }
                    // A null item or null data leaves the definition null, and that null is passed
                    // to setText.
                    if (itemData != null) {
                        // read item.data.definition
                        itemDataDefinition = itemData.getDefinition();
                    }
            }

            if (item != null) {
                // read item.isSelected
                itemIsSelected = item.isSelected;
            }
            // Moves the listener in slot 0 to the current isSelected field, or removes it when the
            // field is null.
            updateRegistration(0, itemIsSelected);


            // A missing item or field leaves the selection null, and that null still reaches the
            // adapter.
            if (itemIsSelected != null) {
                // read item.isSelected.get()
                itemIsSelectedGet = itemIsSelected.get();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Only the label is written, and only when the item changed or on a full invalidate.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemDataDefinition);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The selection goes only to the TextView, not to the root, and it is applied after
            // the text.
            com.quamevan.player.discovery.rcy.BaseDataBindingAdapter.setSourceSelected(this.mboundView1, itemIsSelectedGet);
        }
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates item_channel_stream under root, attaching it only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<ChannelStreamBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_stream, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then validates and binds the resulting view.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_stream, null, false), bindingComponent);
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static com.quamevan.player.discovery.databinding.ChannelStreamBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry the tag layout/item_channel_stream_0; otherwise a
        // RuntimeException is thrown.
        if (!"layout/item_channel_stream_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.quamevan.player.discovery.databinding.ChannelStreamBinding(bindingComponent, view);
    }
}
