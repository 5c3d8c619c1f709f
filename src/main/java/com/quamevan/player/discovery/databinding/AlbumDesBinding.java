/*
 * Data-binding class for the item_album_detail_des layout. It holds the four bound views and one
 * Album variable, marks changes in a dirty-flag word, and writes the album into the views when
 * executeBindings runs. Setting the item or invalidating raises a flag and requests a rebind.
 * executeBindings takes and clears the flags under the lock, then reads the album and its
 * DiscoverAlbum to fill the picture and the texts. The static inflate and bind methods check the
 * root's layout tag before building an instance.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

/**
 * Binds the head of an album's detail list: the album's picture, name, caption and click count.
 */
public class AlbumDesBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit value 1 marks the item as changed and 2 means everything is dirty; -1 sets every bit, so
     * a new binding stays fully dirty until its first run.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final ImageView imgAlbumDes;
    @NonNull
    public final TextView tvAlbumTitle;
    @NonNull
    public final TextView tvAlbumCaption;
    @NonNull
    public final TextView tvAlbumClickTimes;
    @Nullable
    private Album mItem;

    public AlbumDesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Index 0 is the root and 1 to 4 are the tagged views: five slots, with no included
        // layouts and no views found by id alone.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clearing the tags drops the binding markers the layout put on the views.
        this.mboundView0.setTag(null);
        this.imgAlbumDes = (ImageView) bindings[1];
        this.imgAlbumDes.setTag(null);
        this.tvAlbumTitle = (TextView) bindings[2];
        this.tvAlbumTitle.setTag(null);
        this.tvAlbumCaption = (TextView) bindings[3];
        this.tvAlbumCaption.setTag(null);
        this.tvAlbumClickTimes = (TextView) bindings[4];
        this.tvAlbumClickTimes.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is the everything-dirty bit; because executeBindings tests the mask 3, it forces
            // the views to refresh even when the item is unchanged.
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
            setItem((Album) variable);
            return true;
        }
        return false;
    }

    public void setItem(@Nullable Album Item) {
        this.mItem = Item;
        synchronized (this) {
            // OR keeps any other pending bit, so several setItem calls before a rebind lead to one
            // binding with the last item.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public Album getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Album is not observed, so changes inside an album reach the views only through another
        // setItem or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are swapped out under the lock, so a change made during binding sets a fresh
        // flag and causes another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Album item = mItem;
        DiscoverAlbum data = null;
        String clickTimes = null;
        String imageUrl = null;
        String sname = null;
        String caption = null;
        // With a null item, all four values stay null and are still written to the views.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            data = item.getData();
            clickTimes = item.getClickTimes();
        }
        if (data != null) {
            imageUrl = data.getImage_url();
            sname = data.getSname();
            caption = data.getCaption();
        }
        if ((dirtyFlags & 3L) != 0L) {
            BaseDataBindingAdapter.setXImageUrl(this.imgAlbumDes, imageUrl, getDrawableFromResource(this.imgAlbumDes, R.drawable.ic_album_placeholder), null);
            TextViewBindingAdapter.setText(this.tvAlbumTitle, sname);
            TextViewBindingAdapter.setText(this.tvAlbumCaption, caption);
            TextViewBindingAdapter.setText(this.tvAlbumClickTimes, clickTimes);
        }
    }

    @NonNull
    public static AlbumDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AlbumDesBinding>inflate(inflater, com.quamevan.player.R.layout.item_album_detail_des, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AlbumDesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_album_detail_des, null, false), bindingComponent);
    }

    @NonNull
    public static AlbumDesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AlbumDesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag that data binding gives this layout, so a view from another
        // layout is rejected with a RuntimeException.
        if (!"layout/item_album_detail_des_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumDesBinding(bindingComponent, view);
    }
}
