/*
 * Wraps the inflated title row layout, keeps its three views and copies the text of a
 * DiscoveryDetaiListTitle item into the title TextView. A caller either inflates the layout
 * through the static inflate methods or passes an already inflated view to bind, then assigns the
 * item with setItem or setVariable. Each assignment only marks a dirty bit and schedules a rebind.
 * The later executeBindings pass reads and clears the bits and writes the text. The vertical line
 * view is exposed as a field, but nothing here sets it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.model.DiscoveryDetaiListTitle;

/**
 * Binds the title row above the films of the album detail list: a vertical line and the
 * item's text.
 */
public class AlbumListTitleBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Dirty bits: 1 means the item changed and 2 means everything must be redrawn. The
     * constructor's invalidateAll replaces the starting -1 with 2 before any binding pass runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final View viewVerticalLine;
    @NonNull
    public final TextView tvTitle;
    @Nullable
    private DiscoveryDetaiListTitle mItem;

    public AlbumListTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills a three-slot array with the layout's bound views: slot 0 is the root,
        // 1 the line and 2 the title. The casts below depend on that order.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewVerticalLine = (View) bindings[1];
        this.viewVerticalLine.setTag(null);
        this.tvTitle = (TextView) bindings[2];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing because bit 2 alone already satisfies every mask. The lock
            // keeps this write from interleaving with the read-and-clear in executeBindings.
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
        if (BR.item == variableId) {
            setItem((DiscoveryDetaiListTitle) variable);
            return true;
        }
        return false;
    }

    public void setItem(@Nullable DiscoveryDetaiListTitle Item) {
        // The item is stored before its bit is set, so the scheduled pass that sees the bit also
        // sees the new value.
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryDetaiListTitle getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under the lock, so a setItem arriving from another thread while the
        // views are written leaves its bit set for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DiscoveryDetaiListTitle item = mItem;
        String title = null;
        // Mask 3 covers both bits: flags are 1 after setItem and 2 after invalidateAll, and either
        // gives a nonzero result. With a null item the title stays null and the TextView is
        // cleared.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            title = item.getData();
        }
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.tvTitle, title);
        }
    }

    @NonNull
    public static AlbumListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AlbumListTitleBinding>inflate(inflater, com.quamevan.player.R.layout.item_album_detail_list_title, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AlbumListTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_album_detail_list_title, null, false), bindingComponent);
    }

    @NonNull
    public static AlbumListTitleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumListTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag. Any other view is rejected before the
        // constructor casts its children.
        if (!"layout/item_album_detail_list_title_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumListTitleBinding(bindingComponent, view);
    }
}
