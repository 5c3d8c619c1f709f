/*
 * Wraps a channel video row and fills its picture, title, provider avatar, provider name and like
 * count from a ChannelVideo. Unlike the other values, the title comes from an ObservableField, so
 * the binding registers a listener on it and can redraw just the title without reloading images.
 * setItem, invalidateAll and that listener each set their own dirty bit. executeBindings uses two
 * masks on those bits to decide which views to rewrite. The provider, when present, supplies the
 * avatar URL and the name.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.common.widget.CircleImageView;
import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;
import com.quamevan.player.discovery.rcy.BaseDataBindingConversion;
import com.welnolio.yilan.api.model.ChannelVideo;
import com.welnolio.yilan.api.model.VideoProvider;

/**
 * Binds one short video of a channel's timeline: picture, title (observed), the provider's avatar
 * and name, and the like count.
 */
public class CVItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the observed title changed, bit 2 that an item was set and bit 4 that everything
     * must be redrawn. The constructor replaces the starting -1 with 4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ImageView channelVideoImg;
    @NonNull
    public final TextView channelVideoTitle;
    @NonNull
    public final CircleImageView channelVideoPAvatar;
    @NonNull
    public final TextView channelVideoPName;
    @NonNull
    public final TextView channelVideoLike;
    @Nullable
    private ChannelVideo mItem;

    public CVItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument reserves one observable slot, number 0, which executeBindings uses
        // for the title field.
        super(bindingComponent, root, 1);
        // Six slots: 0 root, 1 picture, 2 title, 3 avatar, 4 provider name, 5 like count, matching
        // the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.channelVideoImg = (ImageView) bindings[1];
        this.channelVideoImg.setTag(null);
        this.channelVideoTitle = (TextView) bindings[2];
        this.channelVideoTitle.setTag(null);
        this.channelVideoPAvatar = (CircleImageView) bindings[3];
        this.channelVideoPAvatar.setTag(null);
        this.channelVideoPName = (TextView) bindings[4];
        this.channelVideoPName.setTag(null);
        this.channelVideoLike = (TextView) bindings[5];
        this.channelVideoLike.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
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
            setItem((ChannelVideo) variable);
            return true;
        }
        return false;
    }

    public void setItem(@Nullable ChannelVideo Item) {
        this.mItem = Item;
        synchronized (this) {
            // Bit 2 lies inside both masks of executeBindings, so a new item refreshes every view
            // and re-registers the title listener.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public ChannelVideo getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the title listener registered in executeBindings, and a change there sets only
        // bit 1. Returning true makes the base class schedule a rebind; any other slot or field id
        // is ignored.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ChannelVideo item = mItem;
        ObservableField<String> obsTitle = null;
        String title = null;
        String image = null;
        String avatar = null;
        String name = null;
        Long like = null;
        // Mask 7 matches any of the three bits. Registration happens before reading, so when a new
        // item arrives the listener moves to its field. A null item or null field registers null,
        // which drops the old listener.
        if ((dirtyFlags & 7L) != 0L) {
            if (item != null) {
                obsTitle = item.getObsTitle();
            }
            updateRegistration(0, obsTitle);
            if (obsTitle != null) {
                title = obsTitle.get();
            }
        }
        // Mask 6 excludes bit 1. For example, flags 1, set only by a title change, give 1 & 6 = 0,
        // so images and counts are left alone, while flags 2 or 4 give a nonzero result.
        if ((dirtyFlags & 6L) != 0L && item != null) {
            VideoProvider provider = item.getProvider();
            image = item.getImage();
            like = item.getLike_num();
            // Without a provider, avatar and name stay null while the picture and likes still come
            // from the item.
            if (provider != null) {
                avatar = provider.getAvatar();
                name = provider.getName();
            }
        }
        if ((dirtyFlags & 6L) != 0L) {
            BaseDataBindingAdapter.setXImageUrl(this.channelVideoImg, image, getDrawableFromResource(this.channelVideoImg, R.drawable.ic_video_place_holder), null);
            // The avatar URL is stored as the view's tag before the round image load starts. The
            // constructor's setTag(null) left that tag free.
            BaseDataBindingAdapter.setTag(this.channelVideoPAvatar, avatar);
            BaseDataBindingAdapter.setRoundImageUrl(this.channelVideoPAvatar, avatar, getDrawableFromResource(this.channelVideoPAvatar, R.drawable.ic_album_head_placeholder));
            TextViewBindingAdapter.setText(this.channelVideoPName, name);
            // like is a boxed Long that stays null when there is no item, and it is handed to the
            // conversion as is.
            TextViewBindingAdapter.setText(this.channelVideoLike, BaseDataBindingConversion.convertLong2Str(like));
        }
        if ((dirtyFlags & 7L) != 0L) {
            // Runs for flags 1, 2 or 4. A null title clears the TextView.
            TextViewBindingAdapter.setText(this.channelVideoTitle, title);
        }
    }

    @NonNull
    public static CVItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CVItemBinding>inflate(inflater, com.quamevan.player.R.layout.item_channel_video, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static CVItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_channel_video, null, false), bindingComponent);
    }

    @NonNull
    public static CVItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CVItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of the channel video layout carries this tag. Any other view is rejected
        // before its children are cast.
        if (!"layout/item_channel_video_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CVItemBinding(bindingComponent, view);
    }
}
