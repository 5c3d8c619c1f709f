/*
 * Binds a RankingDetailVideo onto a list row that holds a cover ImageView, a score TextView and a
 * name TextView. The item's getStrScore gives the score text, and its
 * DBFilmManager.DiscoveryVideoInfo gives the picture URL and video name. The inflate and bind
 * factories check the root's layout tag before constructing the binding, and the constructor maps
 * four views and requests an initial bind. setItem sets dirty bit 1 and invalidateAll sets bit 2.
 * executeBindings later consumes the bits under the lock and writes all three views in one pass.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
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
import com.quamevan.player.discovery.model.RankingDetailVideo;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;
import com.altevia.player.db.film.DBFilmManager;

public class RankingVideoBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 marks a new item and bit 2 a full rebind. The value -1 keeps every bit set until the
     * first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageView imgAlbumDetailVideo;
    @Nullable
    private RankingDetailVideo mItem;
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView tvScore;
    @NonNull
    public final TextView tvVideoName;

    public RankingVideoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 is the root, 1 the cover, 2 the score and 3 the name. The casts below
        // follow this order, not the order the fields are declared.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.imgAlbumDetailVideo = (ImageView) bindings[1];
        this.imgAlbumDetailVideo.setTag(null);
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.tvScore = (TextView) bindings[2];
        this.tvScore.setTag(null);
        this.tvVideoName = (TextView) bindings[3];
        this.tvVideoName.setTag(null);
        setRootTag(root);
        // Queues the first bind, so the placeholder cover and empty texts appear before any item
        // is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone suffices because executeBindings rewrites all three views whenever any
            // bit in mask 3 is set.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            // A non-null object of another type throws ClassCastException here; null is accepted
            // and clears the row's item.
            setItem((RankingDetailVideo) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable RankingDetailVideo Item) {
        // Only the dirty bit is set under the lock; the views change later, when the scheduled
        // executeBindings runs.
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public RankingDetailVideo getItem() {
        return this.mItem;
    }

    protected void executeBindings() {
        long allFlags;
        String discoveryVideoInfoVideoName = null;
        String strScore = null;
        String discoveryVideoInfoPicUrl = null;
        synchronized (this) {
            // Swapping the flags to 0 inside the lock lets a concurrent setItem re-mark the
            // binding instead of having its change swallowed.
            allFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RankingDetailVideo Item = this.mItem;
        // For example, after setItem alone the flags are 1, and 1 & 3 = 1, so all three views are
        // rewritten.
        long dirtyFlags = allFlags & 3;
        if (dirtyFlags != 0) {
            DBFilmManager.DiscoveryVideoInfo discoveryVideoInfo = null;
            // The score comes from the item itself, while the URL and name need the nested
            // DiscoveryVideoInfo. An item without data therefore shows its score but binds a null
            // URL and a null name.
            if (Item != null) {
                discoveryVideoInfo = Item.getData();
                strScore = Item.getStrScore();
            }
            if (discoveryVideoInfo != null) {
                discoveryVideoInfoPicUrl = discoveryVideoInfo.getPicUrl();
                discoveryVideoInfoVideoName = discoveryVideoInfo.getVideoName();
            }
        }
        if (dirtyFlags != 0) {
            // The placeholder is looked up from the image view's resources on every bind and
            // passed with a null fourth drawable. A null URL still goes through this call.
            BaseDataBindingAdapter.setXImageUrl(this.imgAlbumDetailVideo, discoveryVideoInfoPicUrl, getDrawableFromResource(this.imgAlbumDetailVideo, R.drawable.ic_video_place_holder), (Drawable) null);
            TextViewBindingAdapter.setText(this.tvScore, strScore);
            TextViewBindingAdapter.setText(this.tvVideoName, discoveryVideoInfoVideoName);
        }
    }

    @NonNull
    public static RankingVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The layout id comes from com.quamevan.player.R, not the discovery module's R.
        return DataBindingUtil.inflate(inflater, com.quamevan.player.R.layout.item_ranking_detail_video, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then verifies the tag in bind, so a change of layout id must
        // be matched by the tag string checked there.
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_ranking_detail_video, null, false), bindingComponent);
    }

    @NonNull
    public static RankingVideoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for item_ranking_detail_video is accepted; any other view ends in a
        // RuntimeException that names the tag found.
        if ("layout/item_ranking_detail_video_0".equals(view.getTag())) {
            return new RankingVideoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so field changes never cause a rebind.
        return false;
    }

}
