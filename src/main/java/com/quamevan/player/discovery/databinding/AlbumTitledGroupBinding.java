/*
 * Binds an AlbumGroup to a linear-layout section made of a title text and a nested RecyclerView of
 * albums. The group's plain properties are read together on a new item or full invalidate and
 * passed to DiscoveryBindingAdapter.displayRcy and to the title adapters. These are limit, span
 * size, orientation, presenter, provider, decoration, title background and the data's name. The
 * observable scrollEnable is tracked in its own slot, so toggling it reaches only setScrollEnable.
 * mDirtyFlags records which case applies, and executeBindings consumes it under the lock. Static
 * inflate and bind methods create it from item_discovery_album_titled_group.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.AlbumGroup;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class AlbumTitledGroupBinding extends ViewDataBinding  {

    /**
     * No included layouts and no extra id-mapped views, so both tables are null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final RecyclerView listAlbum;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final TextView tvAlbumGroupTitle;
    // variables
    @Nullable
    private AlbumGroup mItem;
    // dirty flag
    private long mDirtyFlags = -1L;

    public AlbumTitledGroupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, id 0, is reserved for scrollEnable. mapBindings returns three views
        // by binding index, with the root at 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.listAlbum = (RecyclerView) bindings[2];
        // The tags were used by mapBindings to locate these views and are cleared once found.
        this.listAlbum.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAlbumGroupTitle = (TextView) bindings[1];
        this.tvAlbumGroupTitle.setTag(null);
        setRootTag(root);
        // Makes the first pass bind everything, including the list.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit legend: 0x1 means scrollEnable changed, 0x2 means a new item, 0x4 means
                // everything. Setting only 0x4 replaces the starting -1, since both masks, 0x6 and
                // 0x7, contain it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any recorded change is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable is accepted; for other ids the method returns false.
        if (BR.item == variableId) {
            setItem((AlbumGroup) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable AlbumGroup Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x2 reruns displayRcy and the title updates and rereads scrollEnable, since a
            // new group may carry a different field.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        // The rebind is scheduled, not run immediately.
        super.requestRebind();
    }
    @Nullable
    public AlbumGroup getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the scrollEnable registration; other slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemScrollEnable((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemScrollEnable(android.databinding.ObservableField<java.lang.Boolean> ItemScrollEnable, int fieldId) {
        // Field id 0, the whole-field notice sent on set, is the only id that marks bit 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock so that changes during the pass start a
        // new one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean itemScrollEnableGet = null;
        com.quamevan.player.discovery.provider.AlbumProvider itemAlbumProvider = null;
        com.altevia.player.db.film.bean.DiscoverGroup itemData = null;
        // With a null item these stay 0 and the references stay null, and displayRcy is still
        // called with those values.
        int itemLimit = 0;
        int itemOrientation = 0;
        android.databinding.ObservableField<java.lang.Boolean> itemScrollEnable = null;
        com.quamevan.player.common.widget.XItemDecoration itemItemDecoration = null;
        android.support.v7.widget.RecyclerView.RecycledViewPool recycledViewPool = null;
        java.lang.String dataName = null;
        com.quamevan.player.discovery.rcy.ItemPresenter<com.quamevan.player.discovery.model.Album> itemItemPresenter = null;
        com.quamevan.player.discovery.model.AlbumGroup item = mItem;
        java.lang.String itemTitleBackground = null;
        int itemSpanSize = 0;

        // Mask 0x6 covers the plain getters, which are read only when the item is new or
        // everything is invalid.
        if ((dirtyFlags & 0x6L) != 0) {

                if (item != null) {
                    // read item.limit
                    itemLimit = item.getLimit();
                    // read item.data
                    itemData = item.getData();
                    // read item.spanSize
                    itemSpanSize = item.getSpanSize();
                    // read item.orientation
                    itemOrientation = item.getOrientation();
                    // read item.titleBackground
                    itemTitleBackground = item.getTitleBackground();
                    // read item.albumProvider
                    itemAlbumProvider = item.getAlbumProvider();
                    // read item.itemPresenter
                    itemItemPresenter = item.getItemPresenter();
                    // read item.itemDecoration
                    itemItemDecoration = item.getItemDecoration();
                }


                // A null group data object leaves the title text null.
                if (itemData != null) {
                    // read item.data.name
                    dataName = itemData.getName();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            if (item != null) {
                // read item.scrollEnable
                itemScrollEnable = item.getScrollEnable();
            }
            // Re-registering slot 0 follows the current item's scrollEnable field and drops the
            // listener when it is null.
            updateRegistration(0, itemScrollEnable);


            // A null field leaves the value null, and that null Boolean reaches setScrollEnable
            // without being unboxed here.
            if (itemScrollEnable != null) {
                // read item.scrollEnable.get()
                itemScrollEnableGet = itemScrollEnable.get();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // Under mask 0x7 this runs for a scrollEnable-only change, with flags 0x1. Because 0x1
            // & 0x6 is 0, that change does not rerun displayRcy, and the list is not rebuilt.
            com.quamevan.player.discovery.presenter.DiscoveryBindingAdapter.setScrollEnable(this.listAlbum, itemScrollEnableGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // displayRcy gets the presenter, provider, decoration and the layout numbers read
            // above in one call.
            com.quamevan.player.discovery.presenter.DiscoveryBindingAdapter.displayRcy(this.listAlbum, itemItemPresenter, itemAlbumProvider, itemItemDecoration, itemOrientation, itemSpanSize, itemLimit, recycledViewPool);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumGroupTitle, dataName);
            // The title's background shape is resolved from resources on each pass and passed with
            // the group's titleBackground string, which may be null.
            BaseDataBindingAdapter.setBackgroundColorShape(this.tvAlbumGroupTitle, getDrawableFromResource(this.tvAlbumGroupTitle, R.drawable.shape_album_group_title_bg), itemTitleBackground);
        }
    }
    @NonNull
    public static AlbumTitledGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding, attaching to root only
        // when attachToRoot is true.
        return DataBindingUtil.<AlbumTitledGroupBinding>inflate(inflater, com.quamevan.player.R.layout.item_discovery_album_titled_group, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlbumTitledGroupBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and bound through bind.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_discovery_album_titled_group, null, false), bindingComponent);
    }
    @NonNull
    public static AlbumTitledGroupBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledGroupBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag string, null included, makes bind throw a
        // RuntimeException that names the tag found.
        if (!"layout/item_discovery_album_titled_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumTitledGroupBinding(bindingComponent, view);
    }
}
