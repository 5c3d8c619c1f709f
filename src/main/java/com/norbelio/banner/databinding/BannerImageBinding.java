/*
 * Data-binding class for the banner image item: it holds the item, image loader, scale type, cut
 * type and radius and pushes them into the layout's ImageView. Setters for item, scale type and
 * loader record a bit in mDirtyFlags and request a rebind; executeBindings then takes and clears
 * the flags under the lock and runs only the binding adapters whose inputs changed. The current
 * item's imageUrl observable is registered as local field 0, so a change to the URL also sets a
 * flag and reloads the image. Instances come from the static inflate and bind helpers, which check
 * the root view's layout tag.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.quamevan.player.R;
import com.norbelio.banner.BR;
import com.norbelio.banner.ImageLoader;
import com.norbelio.banner.binding.BannerDataBindingAdapter;
import com.norbelio.banner.model.BannerItem;

public class BannerImageBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-change bits: 1 image URL field, 2 item, 8 scale type, 32 image loader, 64
     * everything. It starts with all bits set, and the constructor narrows it to 64 through
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private BannerItem mItem;
    @Nullable
    private Integer mCutType;
    @Nullable
    private ScaleType mScaleType;
    @Nullable
    private Float mRadius;
    @Nullable
    private ImageLoader mImageLoader;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;

    public BannerImageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable local fields, here the single imageUrl registration.
        super(bindingComponent, root, 1);
        // mapBindings finds the 2 views through their layout tags; the tags are cleared afterwards
        // once the views are held in fields.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView)bindings[1];
        this.mboundView1.setTag(null);
        this.setRootTag(root);
        // Marks everything dirty so the first executeBindings applies both the scale type and the
        // image.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 64 is inside both masks used in executeBindings (99 and 72), so both the scale type
            // and the image are reapplied.
            this.mDirtyFlags = 64L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Routes a generic setVariable call by BR id to the typed setter; an unknown id returns false,
     * and a value of the wrong type throws ClassCastException in the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            this.setItem((BannerItem)variable);
        } else if (BR.cutType == variableId) {
            this.setCutType((Integer)variable);
        } else if (BR.scaleType == variableId) {
            this.setScaleType((ScaleType)variable);
        } else if (BR.radius == variableId) {
            this.setRadius((Float)variable);
        } else if (BR.imageLoader == variableId) {
            this.setImageLoader((ImageLoader)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable BannerItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 2 is in the 99 mask, so a new item reloads the image and moves the URL
            // registration to the new item's field.
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public BannerItem getItem() {
        return this.mItem;
    }

    /**
     * Only stores the value: no bit is set, no rebind is requested, and executeBindings never
     * reads mCutType.
     */
    public void setCutType(@Nullable Integer CutType) {
        this.mCutType = CutType;
    }

    @Nullable
    public Integer getCutType() {
        return this.mCutType;
    }

    public void setScaleType(@Nullable ScaleType ScaleType) {
        this.mScaleType = ScaleType;
        synchronized(this) {
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(BR.scaleType);
        super.requestRebind();
    }

    @Nullable
    public ScaleType getScaleType() {
        return this.mScaleType;
    }

    /**
     * Like cut type, the radius is only stored; executeBindings does not read it.
     */
    public void setRadius(@Nullable Float Radius) {
        this.mRadius = Radius;
    }

    @Nullable
    public Float getRadius() {
        return this.mRadius;
    }

    public void setImageLoader(@Nullable ImageLoader ImageLoader) {
        this.mImageLoader = ImageLoader;
        synchronized(this) {
            this.mDirtyFlags |= 32L;
        }

        this.notifyPropertyChanged(BR.imageLoader);
        super.requestRebind();
    }

    @Nullable
    public ImageLoader getImageLoader() {
        return this.mImageLoader;
    }

    /**
     * Local field 0 is the item's imageUrl observable registered in executeBindings; no other
     * field is registered.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeItemImageUrl((ObservableField)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeItemImageUrl(ObservableField<String> ItemImageUrl, int fieldId) {
        // fieldId 0 means the observable's whole value changed; bit 1 reloads the image on the
        // next pass, and returning true makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are read and cleared together under the lock, so a setter racing with this
            // pass keeps its bit for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        BannerItem Item = this.mItem;
        ScaleType ScaleType = this.mScaleType;
        ImageLoader ImageLoader = this.mImageLoader;
        // 99 is 64|32|2|1. For example, setImageLoader sets 32, and 32 & 99 = 32, which is
        // non-zero, so the image is loaded again with the new loader.
        long dirtyFlagsItemImageUrl = 99L & dirtyFlags;
        String ItemImageUrlGet = null;
        if (dirtyFlagsItemImageUrl != 0L) {
            ObservableField<String> ItemImageUrl;
            if (Item != null) {
                ItemImageUrl = Item.imageUrl;
            } else {
                ItemImageUrl = null;
            }

            // Registering null when there is no item drops the listener on the previous item's URL
            // field.
            this.updateRegistration(0, ItemImageUrl);
            if (ItemImageUrl != null) {
                ItemImageUrlGet = ItemImageUrl.get();
            }
        }

        // 72 is 64|8, so the scale type is reapplied only when it changed or everything was
        // invalidated.
        if ((72L & dirtyFlags) != 0L) {
            BannerDataBindingAdapter.setScaleType(this.mboundView1, ScaleType);
        }

        if (dirtyFlagsItemImageUrl != 0L) {
            // The url is null when the item or its field is null; the loader receives it as is.
            BannerDataBindingAdapter.loadImage(this.mboundView1, ImageLoader, ItemImageUrlGet);
        }

    }

    @NonNull
    public static BannerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.widget_banner_img_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BannerImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.widget_banner_img_item, null, false), bindingComponent);
    }

    @NonNull
    public static BannerImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerImageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view inflated from any other layout makes bind
        // throw.
        if (!"layout/widget_banner_img_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new BannerImageBinding(bindingComponent, view);
        }
    }

    static {
        // No included layouts and no id-only views, so mapBindings finds the views by their tags
        // alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
}
