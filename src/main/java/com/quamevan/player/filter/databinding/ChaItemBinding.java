/*
 * Binds the item_channel_discover layout, a ConstraintLayout holding an icon and a label, to one
 * chaItem object. Setting chaItem marks dirty bit 0x1 and requests a rebind, and invalidateAll
 * marks bit 0x2. executeBindings later snapshots and clears those bits and, if either was set,
 * passes the item to DisInChannelBindingAdapter.setItem and setChannelIc. The static inflate and
 * bind methods create instances, with bind checking the root view's layout tag first.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.filter.BR;
import com.quamevan.player.filter.channel.discover.DisInChannelBindingAdapter;

public class ChaItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final TextView channelContent;
    @NonNull
    public final ImageView icChannel;
    @Nullable
    private Object mChaItem;
    @NonNull
    private final ConstraintLayout mboundView0;
    public ChaItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings collects the three views in index order: 0 is the root ConstraintLayout, 1
        // the icon and 2 the label. The casts below depend on that order.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.channelContent = (TextView) bindings[2];
        this.channelContent.setTag(null);
        this.icChannel = (ImageView) bindings[1];
        this.icChannel.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.setRootTag(root);
        // invalidateAll replaces the all-ones initial flags with 0x2, so the first binding pass
        // runs both adapters even before chaItem is set.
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
        if (BR.chaItem == variableId) {
            setChaItem(variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    /**
     * Unlike the other item bindings in this package, this setter marks a dirty bit and requests a
     * rebind, so a new item reaches the views on the next binding pass.
     */
    public void setChaItem(@Nullable Object ChaItem) {
        this.mChaItem = ChaItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.chaItem);
        super.requestRebind();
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
        // The flags are read and zeroed inside the lock, so a setter running at the same time
        // either lands in this snapshot or leaves its bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object ChaItem = mChaItem;
        // 0x3 covers both the chaItem bit and the invalidateAll bit. A null item still reaches the
        // adapters, which return early on null.
        if ((dirtyFlags & 0x3L) != 0) {
                    DisInChannelBindingAdapter.setItem(this.channelContent, ChaItem);
                    DisInChannelBindingAdapter.setChannelIc(this.icChannel, ChaItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ChaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ChaItemBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_discover, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ChaItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_discover, null, false), bindingComponent);
    }
    @NonNull
    public static ChaItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ChaItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view with a different tag, or with no tag at all, causes a RuntimeException rather
        // than a binding built on the wrong views.
        if (!"layout/item_channel_discover_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChaItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): chaItem
        flag 1 (0x2L): null
    flag mapping end*/
}
