/*
 * Binds an Album to a relative-layout header row. It shows a round group image from the album's
 * observable iconUrl, a title from the album data's sname, and a red tip view whose visibility
 * follows the observable showRedTip. Each of the two observable fields has its own listener slot
 * and its own dirty bit, next to the bits for a new item and for a full invalidate.
 * executeBindings consumes those bits under the lock and updates only the views whose mask
 * matches, so a change to one field leaves the other views untouched. Static inflate and bind
 * methods create it from item_discovery_album_titled.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.widget.CircleImageView;
import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class AlbumTitledBinding extends ViewDataBinding  {

    /**
     * Both tables stay null because the layout has no includes and no extra views mapped by id.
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
    public final CircleImageView imgAlbumGroupImg;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final TextView tvAlbumGroupTitle;
    @NonNull
    public final View tvAlbumRedTip;
    // variables
    @Nullable
    private Album mItem;
    // dirty flag
    private long mDirtyFlags = -1L;

    public AlbumTitledBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves observable slots 0 (iconUrl) and 1 (showRedTip). mapBindings then returns
        // four views by binding index, with the root at index 0.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.imgAlbumGroupImg = (CircleImageView) bindings[1];
        // Each tag was only needed by mapBindings to find the view, so it is cleared here and for
        // the other views below.
        this.imgAlbumGroupImg.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvAlbumGroupTitle = (TextView) bindings[2];
        this.tvAlbumGroupTitle.setTag(null);
        this.tvAlbumRedTip = (View) bindings[3];
        this.tvAlbumRedTip.setTag(null);
        // Lets DataBindingUtil find this binding again from the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit legend: 0x1 means iconUrl changed, 0x2 means showRedTip changed, 0x4 means a
                // new item, 0x8 means everything. Setting only 0x8 replaces the starting -1, and
                // every mask in executeBindings (0xc, 0xd, 0xe) contains it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings has consumed every recorded change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than item is rejected with false and changes nothing.
        if (BR.item == variableId) {
            setItem((Album) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Album Item) {
        this.mItem = Item;
        synchronized(this) {
            // A new item, null included, invalidates all three masks through bit 0x4, because its
            // data and both observable fields may differ.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        // Observers of BR.item are told first, and then a rebind is scheduled rather than run at
        // once.
        super.requestRebind();
    }
    @Nullable
    public Album getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateRegistration calls in executeBindings, and an unknown
        // slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemIconUrl((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeItemShowRedTip((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemIconUrl(android.databinding.ObservableField<java.lang.String> ItemIconUrl, int fieldId) {
        // Only field id 0, the whole-field notice sent on set, counts as a change and sets bit
        // 0x1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemShowRedTip(android.databinding.ObservableField<java.lang.Boolean> ItemShowRedTip, int fieldId) {
        // Same rule for showRedTip, which sets bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and zeroed under the lock, so changes made during this pass
        // set new bits and schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemIconUrl = null;
        android.databinding.ObservableField<java.lang.String> itemIconUrlField = null;
        com.altevia.player.db.film.bean.DiscoverAlbum itemData = null;
        java.lang.Boolean itemShowRedTip = null;
        android.databinding.ObservableField<java.lang.Boolean> itemShowRedTipField = null;
        java.lang.String dataSname = null;
        com.quamevan.player.discovery.model.Album item = mItem;
        int itemShowRedTipViewGONEViewVISIBLE = 0;

        // Mask 0xc is a new item or a full invalidate; the title comes through plain getters that
        // cannot signal their own changes.
        if ((dirtyFlags & 0xcL) != 0) {


                if (item != null) {
                    // read item.data
                    itemData = item.getData();
                }


                // A null item or null data leaves the title null, and that null is passed to
                // setText.
                if (itemData != null) {
                    // read item.data.sname
                    dataSname = itemData.getSname();
                }
        }
        // Mask 0xd adds the iconUrl bit. For example, iconUrl.set on the current item gives flags
        // 0x1, and 0x1 & 0xd is 1 while 0x1 & 0xc and 0x1 & 0xe are 0, so only the image is
        // rebound.
        if ((dirtyFlags & 0xdL) != 0) {

                if (item != null) {
                    // read item.iconUrl
                    itemIconUrlField = item.iconUrl;
                }
                // Re-registering slot 0 on each pass keeps the listener on the current item's
                // iconUrl, or drops it when there is none.
                updateRegistration(0, itemIconUrlField);

                if (itemIconUrlField != null) {
                    // read item.iconUrl.get()
                    itemIconUrl = itemIconUrlField.get();
                }
        }
        // Mask 0xe adds the showRedTip bit, so the red tip follows its field, a new item or a full
        // invalidate.
        if ((dirtyFlags & 0xeL) != 0) {

                if (item != null) {
                    // read item.showRedTip
                    itemShowRedTipField = item.showRedTip;
                }
                // Slot 1 is handled the same way for showRedTip.
                updateRegistration(1, itemShowRedTipField);

                // A missing field or a null value unboxes to false, so the red tip ends up GONE;
                // only true shows it.
                if (itemShowRedTipField != null) {
                    // read item.showRedTip.get()
                    itemShowRedTip = itemShowRedTipField.get();
                }


                // read ViewDataBinding.safeUnbox(item.showRedTip.get())
                boolean itemShowRedTipBoolean = ViewDataBinding.safeUnbox(itemShowRedTip);
            if((dirtyFlags & 0xeL) != 0) {
                if(itemShowRedTipBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read ViewDataBinding.safeUnbox(item.showRedTip.get()) ? View.VISIBLE : View.GONE
                itemShowRedTipViewGONEViewVISIBLE = ((itemShowRedTipBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {

            // The same URL, possibly null, is first stored as the image view's tag and then passed
            // to setRoundImageUrl together with the head placeholder.
            BaseDataBindingAdapter.setTag(this.imgAlbumGroupImg, itemIconUrl);
            BaseDataBindingAdapter.setRoundImageUrl(this.imgAlbumGroupImg, itemIconUrl, getDrawableFromResource(this.imgAlbumGroupImg, R.drawable.ic_album_head_placeholder));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // setText leaves the view alone if the title is unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvAlbumGroupTitle, dataSname);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Runs for showRedTip-only changes as well as for a new item or a full invalidate.
            this.tvAlbumRedTip.setVisibility(itemShowRedTipViewGONEViewVISIBLE);
        }
    }
    @NonNull
    public static AlbumTitledBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding, adding the row to root
        // only when attachToRoot is true.
        return DataBindingUtil.<AlbumTitledBinding>inflate(inflater, com.quamevan.player.R.layout.item_discovery_album_titled, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AlbumTitledBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent and then passed through bind, so the tag check is not skipped.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_discovery_album_titled, null, false), bindingComponent);
    }
    @NonNull
    public static AlbumTitledBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AlbumTitledBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag string, null included, throws a RuntimeException that
        // shows the tag found.
        if (!"layout/item_discovery_album_titled_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumTitledBinding(bindingComponent, view);
    }
}
