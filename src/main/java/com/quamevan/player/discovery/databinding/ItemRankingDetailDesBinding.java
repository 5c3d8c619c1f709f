/*
 * Holds the views at the head of a ranking detail list and fills them from a RankingDetail: a
 * picture loaded from a URL with a placeholder, a title and a caption. Creation goes through
 * inflate or bind, which check the layout's root tag. setItem and invalidateAll set bits in
 * mDirtyFlags and ask for a pass, and executeBindings takes the bits under the lock and writes all
 * three views together. The view fields are public so callers can reach them directly.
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

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.RankingData;
import com.quamevan.player.discovery.model.RankingDetail;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

/**
 * Binds the head of a ranking's detail list: the ranking's picture, title and caption as the
 * statistics server sent them.
 */
public class ItemRankingDetailDesBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 marks a new item and bit 2 a full redraw. The -1 start is replaced by 2 when the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final ImageView imgRanking;
    @NonNull
    public final TextView tvRankingTitle;
    @NonNull
    public final TextView tvRankingCaption;
    @Nullable
    private RankingDetail mItem;

    public ItemRankingDetailDesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four tagged views come back: the RelativeLayout root, the image, then the title and
        // caption, matching indices 0 to 3 below.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.imgRanking = (ImageView) bindings[1];
        this.imgRanking.setTag(null);
        this.tvRankingTitle = (TextView) bindings[2];
        this.tvRankingTitle.setTag(null);
        this.tvRankingCaption = (TextView) bindings[3];
        this.tvRankingCaption.setTag(null);
        setRootTag(root);
        // Setting the root tag before invalidateAll ties the root view to this binding, so later
        // lookups from that view find it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero bits mean a pass is still owed.
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item == variableId) {
            setItem((RankingDetail) variable);
            return true;
        }
        return false;
    }

    /**
     * The new item is stored before the bit is set, so the pass that the bit triggers reads it.
     */
    public void setItem(@Nullable RankingDetail Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public RankingDetail getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so nothing inside the RankingDetail triggers a redraw;
        // only a new setItem or invalidateAll does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The bits are taken and cleared together under the lock, so a concurrent setItem
            // either falls into this pass or gets the next one.
            mDirtyFlags = 0L;
        }
        RankingDetail item = mItem;
        RankingData data = null;
        String imageUrl = null;
        String title = null;
        String caption = null;
        // With a null item or null data all three values stay null: the image gets a null URL and
        // both texts are cleared.
        if ((dirtyFlags & 3L) != 0L && item != null) {
            data = item.getData();
        }
        if (data != null) {
            // The top image URL, title and caption are read in one place, so all three come from
            // the same RankingData.
            imageUrl = data.getTop_image_url();
            title = data.getTitle();
            caption = data.getCaption();
        }
        if ((dirtyFlags & 3L) != 0L) {
            // The placeholder is resolved from the image view's own resources on every pass and
            // handed to setXImageUrl along with the URL, which may be null. The placeholder comes
            // from this module's R, while the layouts below come from the app's R.
            BaseDataBindingAdapter.setXImageUrl(this.imgRanking, imageUrl, getDrawableFromResource(this.imgRanking, R.drawable.ic_album_placeholder), null);
            TextViewBindingAdapter.setText(this.tvRankingTitle, title);
            TextViewBindingAdapter.setText(this.tvRankingCaption, caption);
        }
    }

    @NonNull
    public static ItemRankingDetailDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRankingDetailDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemRankingDetailDesBinding>inflate(inflater, com.quamevan.player.R.layout.item_ranking_detail_des, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemRankingDetailDesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRankingDetailDesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_ranking_detail_des, null, false), bindingComponent);
    }

    @NonNull
    public static ItemRankingDetailDesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemRankingDetailDesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from any other layout is refused with a RuntimeException naming the tag it
        // carries.
        if (!"layout/item_ranking_detail_des_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemRankingDetailDesBinding(bindingComponent, view);
    }
}
