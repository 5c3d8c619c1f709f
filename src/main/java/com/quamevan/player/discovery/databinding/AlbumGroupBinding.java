/*
 * Binding for the item_discovery_album_group layout, with one AlbumGroup variable and one observed
 * field, the group's scrollEnable. Three dirty bits drive executeBindings. A change of the
 * observed field only reapplies scrolling, while a new item or invalidateAll also rebuilds the
 * list and the title. On each binding pass, updateRegistration moves observation to the current
 * item's scrollEnable. The static inflate and bind methods check the root's layout tag before
 * building an instance.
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

/**
 * Binds an AlbumGroup of title-only albums (two rows) to the item_discovery_album_group layout: its
 * title and its RecyclerView, whose presenter, provider, decoration, orientation and span size come
 * from the group; the list scrolls only while scrollEnable is true.
 */
public class AlbumGroupBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    public final RecyclerView listAlbum;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final TextView tvAlbumGroupTitle;
    @Nullable
    private AlbumGroup mItem;
    /**
     * Bit values are 1 for scrollEnable's value, 2 for the item and 4 for everything; -1 starts a
     * new binding fully dirty.
     */
    private long mDirtyFlags = -1L;

    public AlbumGroupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 passed up is the number of observed fields, with slot 0 being scrollEnable.
        super(bindingComponent, root, 1);
        // Index 0 is the root LinearLayout, 1 the title and 2 the list: three slots with no
        // includes.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.listAlbum = (RecyclerView) bindings[2];
        this.listAlbum.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAlbumGroupTitle = (TextView) bindings[1];
        this.tvAlbumGroupTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 4 alone is enough because both masks used in executeBindings, 6 and 7, contain
                // it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
            // Item bit 2 is in both masks, so a new item refreshes scrolling, the list and the
            // title.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Nullable
    public AlbumGroup getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the scrollEnable field registered in executeBindings; any other slot is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeItemScrollEnable((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemScrollEnable(android.databinding.ObservableField<java.lang.Boolean> ItemScrollEnable, int fieldId) {
        // Field id 0 is the whole-value change that an ObservableField raises when set, and only
        // that change sets the scroll bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true asks the base class to schedule a rebind.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock, so changes during binding set new
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean itemScrollEnableGet = null;
        com.quamevan.player.discovery.provider.AlbumProvider itemAlbumProvider = null;
        com.altevia.player.db.film.bean.DiscoverGroup itemData = null;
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
        // Mask 6 (item or everything) reads all the list and title values; a scroll-only change
        // (bit 1) skips this block and leaves those views as they are.
        if ((dirtyFlags & 0x6L) != 0) {

                // With a null item, the values stay 0 or null and are still passed to the views
                // below.
                if (item != null) {
                    itemLimit = item.getLimit();
                    itemData = item.getData();
                    itemSpanSize = item.getSpanSize();
                    itemOrientation = item.getOrientation();
                    itemTitleBackground = item.getTitleBackground();
                    itemAlbumProvider = item.getAlbumProvider();
                    itemItemPresenter = item.getItemPresenter();
                    itemItemDecoration = item.getItemDecoration();
                }


                if (itemData != null) {
                    dataName = itemData.getName();
                }
        }
        // Mask 7 means every pass reads scrollEnable again, since a new item also brings its own
        // field.
        if ((dirtyFlags & 0x7L) != 0) {
            if (item != null) {
                itemScrollEnable = item.getScrollEnable();
            }
            // Moves observation of slot 0 to the current item's field and drops the old item's
            // field; with null it only drops it.
            updateRegistration(0, itemScrollEnable);


            // A null field leaves the Boolean null, and that null is passed to setScrollEnable.
            if (itemScrollEnable != null) {
                itemScrollEnableGet = itemScrollEnable.get();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            com.quamevan.player.discovery.presenter.DiscoveryBindingAdapter.setScrollEnable(this.listAlbum, itemScrollEnableGet);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // All list settings are passed in one call on each item change or full refresh.
            com.quamevan.player.discovery.presenter.DiscoveryBindingAdapter.displayRcy(this.listAlbum, itemItemPresenter, itemAlbumProvider, itemItemDecoration, itemOrientation, itemSpanSize, itemLimit, recycledViewPool);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumGroupTitle, dataName);
            // The title background drawable is passed together with the group's colour string.
            BaseDataBindingAdapter.setBackgroundColorShape(this.tvAlbumGroupTitle, getDrawableFromResource(this.tvAlbumGroupTitle, R.drawable.shape_album_group_title_bg), itemTitleBackground);
        }
    }
    @NonNull
    public static AlbumGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AlbumGroupBinding>inflate(inflater, com.quamevan.player.R.layout.item_discovery_album_group, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlbumGroupBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumGroupBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_discovery_album_group, null, false), bindingComponent);
    }
    @NonNull
    public static AlbumGroupBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumGroupBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's data-binding tag; a view from any other layout makes
        // bind throw.
        if (!"layout/item_discovery_album_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumGroupBinding(bindingComponent, view);
    }
}
