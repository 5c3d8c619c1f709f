/*
 * Binds an Album to a constraint-layout list row. The cover image, caption, click count and title
 * come from the album and its data object, and a red tip view is shown or hidden from the album's
 * observable showRedTip flag. setItem, invalidateAll and the showRedTip listener each record a bit
 * in mDirtyFlags and schedule a rebind. executeBindings later takes and clears those bits under
 * the object's lock and refreshes only the views tied to them. The static inflate and bind methods
 * build an instance from the item_discovery_album_perfect layout.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class AlbumPerfactBinding extends ViewDataBinding  {

    /**
     * Both tables stay null because the layout has no included layouts and no extra views mapped
     * by id, so mapBindings finds every view through its binding index alone.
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
    public final ImageView imgAlbum;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    public final TextView tvAlbumCaption;
    @NonNull
    public final TextView tvAlbumClickTimes;
    @NonNull
    public final View tvAlbumRedTip;
    @NonNull
    public final TextView tvAlbumTitle;
    // variables
    @Nullable
    private Album mItem;
    // dirty flag
    private long mDirtyFlags = -1L;

    public AlbumPerfactBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, local id 0, which executeBindings uses for
        // item.showRedTip. mapBindings then returns the six bound views by binding index, and
        // index 0 is the root.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imgAlbum = (ImageView) bindings[1];
        // Each view's binding tag has already served mapBindings to locate it, so it is cleared
        // here, and the same is done for every bound view below.
        this.imgAlbum.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAlbumCaption = (TextView) bindings[4];
        this.tvAlbumCaption.setTag(null);
        this.tvAlbumClickTimes = (TextView) bindings[5];
        this.tvAlbumClickTimes.setTag(null);
        this.tvAlbumRedTip = (View) bindings[3];
        this.tvAlbumRedTip.setTag(null);
        this.tvAlbumTitle = (TextView) bindings[2];
        this.tvAlbumTitle.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can hand it back for that view
        // later.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills every view even if setItem is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit legend: 0x1 means the showRedTip field changed, 0x2 means a new item was
                // set, 0x4 means everything. Assigning 0x4 replaces the starting -1, and 0x4 is
                // enough because both masks used in executeBindings (0x6 and 0x7) contain it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit is a change that is recorded but not yet applied; only
            // executeBindings resets the flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable belongs to this layout. Any other id leaves the state untouched
        // and returns false.
        if (BR.item == variableId) {
            setItem((Album) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Album Item) {
        // A null item is accepted. Bit 0x2 makes the next pass reread it and refresh the text, the
        // image and the red tip.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        // requestRebind schedules executeBindings rather than running it at once, so several
        // setters in a row are applied in one pass.
        super.requestRebind();
    }
    @Nullable
    public Album getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the slot registered for item.showRedTip; any other id is ignored and
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemShowRedTip((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemShowRedTip(android.databinding.ObservableField<java.lang.Boolean> ItemShowRedTip, int fieldId) {
        // Field id 0 is the whole-object notice an ObservableField sends on set. Only that id sets
        // bit 0x1, which later refreshes just the red tip visibility.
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
        // The flags are copied and zeroed under the lock. A change that arrives while the views
        // are being updated therefore sets fresh bits and schedules another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemClickTimes = null;
        com.altevia.player.db.film.bean.DiscoverAlbum itemData = null;
        java.lang.Boolean itemShowRedTipGet = null;
        android.databinding.ObservableField<java.lang.Boolean> itemShowRedTip = null;
        java.lang.String dataSname = null;
        boolean itemShowRedTipBoolean = false;
        java.lang.String dataIcon_url = null;
        com.quamevan.player.discovery.model.Album item = mItem;
        int itemShowRedTipViewGONEViewVISIBLE = 0;
        java.lang.String dataCaption = null;

        // Mask 0x6 (new item or full invalidate) covers values read from plain getters, which
        // cannot report their own changes. For example, a showRedTip change alone gives flags 0x1,
        // and 0x1 & 0x6 is 0, so this block and the text and image updates are skipped.
        if ((dirtyFlags & 0x6L) != 0) {



                if (item != null) {
                    // read item.clickTimes
                    itemClickTimes = item.getClickTimes();
                    // read item.data
                    itemData = item.getData();
                }


                // A null item or null data leaves these strings null, and they are passed on as
                // null to the views.
                if (itemData != null) {
                    // read item.data.sname
                    dataSname = itemData.getSname();
                    // read item.data.caption
                    dataCaption = itemData.getCaption();
                    // read item.data.icon_url
                    dataIcon_url = itemData.getIcon_url();
                }
        }
        // Mask 0x7 adds bit 0x1, so the red tip is recomputed on any of the three changes.
        if ((dirtyFlags & 0x7L) != 0) {

                if (item != null) {
                    // read item.showRedTip
                    itemShowRedTip = item.showRedTip;
                }
                // Registering slot 0 on each pass moves the listener to the current item's
                // showRedTip, or drops it when that field is null, so an old item's field no
                // longer marks this binding dirty.
                updateRegistration(0, itemShowRedTip);


                // A null field or a null value unboxes to false, so the red tip falls back to
                // GONE; only true gives VISIBLE.
                if (itemShowRedTip != null) {
                    // read item.showRedTip.get()
                    itemShowRedTipGet = itemShowRedTip.get();
                }


                // read ViewDataBinding.safeUnbox(item.showRedTip.get())
                itemShowRedTipBoolean = ViewDataBinding.safeUnbox(itemShowRedTipGet);
            if((dirtyFlags & 0x7L) != 0) {
                if(itemShowRedTipBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read ViewDataBinding.safeUnbox(item.showRedTip.get()) ? View.VISIBLE : View.GONE
                itemShowRedTipViewGONEViewVISIBLE = ((itemShowRedTipBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            // The placeholder drawable is resolved on each pass and passed with the possibly null
            // icon URL, and the last argument is passed as null.
            BaseDataBindingAdapter.setXImageUrl(this.imgAlbum, dataIcon_url, getDrawableFromResource(this.imgAlbum, R.drawable.ic_album_placeholder), (Drawable) null);
            // setText skips the view when the text is unchanged, and a null string leaves the view
            // empty.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumCaption, dataCaption);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumClickTimes, itemClickTimes);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumTitle, dataSname);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // This also runs when only the item changed, because a new item brings a different
            // showRedTip field.
            this.tvAlbumRedTip.setVisibility(itemShowRedTipViewGONEViewVISIBLE);
        }
    }
    @NonNull
    public static AlbumPerfactBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Falls back to the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumPerfactBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for it; the row is added to
        // root only when attachToRoot is true.
        return DataBindingUtil.<AlbumPerfactBinding>inflate(inflater, com.quamevan.player.R.layout.item_discovery_album_perfect, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlbumPerfactBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumPerfactBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so the root's tag check still applies.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_discovery_album_perfect, null, false), bindingComponent);
    }
    @NonNull
    public static AlbumPerfactBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumPerfactBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag string. Any other tag, null included, throws a
        // RuntimeException that names the tag found.
        if (!"layout/item_discovery_album_perfect_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumPerfactBinding(bindingComponent, view);
    }
}
