/*
 * Binds one ranking entry onto a RelativeLayout row that holds an ImageView and a TextView. The
 * entry is a Ranking whose RankingData supplies a name and a local image resource. A factory
 * method either inflates item_discovery_ranking_v2 or checks an existing view's layout tag; the
 * constructor then takes the three views from the mapped bindings array and marks everything
 * dirty. setItem or setVariable stores the item and sets dirty bit 1, and invalidateAll sets bit
 * 2. executeBindings, run after requestRebind, takes a snapshot of those bits, clears them under
 * the lock, and pushes the name and image onto the views.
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
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.model.RankingData;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class RankingV2Binding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Pending-change bits: 1 means the item changed and 2 means a full rebind was requested.
     * Starting at -1 leaves every bit set, so the binding counts as pending even before
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageView tvRankingImg;
    @NonNull
    public final TextView tvRankingTitle;
    @Nullable
    private Ranking mItem;
    @NonNull
    private final RelativeLayout rootView;

    public RankingV2Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root, slot 1 the image and slot 2 the title, which is the order the casts
        // below rely on. The count 3 must grow if the layout gains bound views. Each view's tag is
        // cleared once it is mapped.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.tvRankingImg = (ImageView) bindings[1];
        this.tvRankingImg.setTag(null);
        this.tvRankingTitle = (TextView) bindings[2];
        this.tvRankingTitle.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, so the row is filled without any caller action,
        // with a null name and resource 0 if no item is ever set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because any bit within mask 3 already makes executeBindings
            // rewrite every view.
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
        // Only the item variable is accepted; any other id returns false, so the caller learns
        // this layout has no such variable.
        if (BR.item == variableId) {
            // A non-null value that isn't a Ranking makes this cast throw ClassCastException; null
            // passes and clears the item.
            setItem((Ranking) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable Ranking Item) {
        // Only the flag update is synchronized; executeBindings reads the item after taking its
        // flag snapshot.
        this.mItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Observers of this binding hear that item changed, and requestRebind then schedules
        // executeBindings instead of touching the views now.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public Ranking getItem() {
        return this.mItem;
    }

    protected void executeBindings() {
        long allFlags;
        String rankingName = null;
        int imgRes = 0;
        synchronized (this) {
            // Reading and zeroing the flags in one synchronized block means a setItem arriving
            // mid-bind sets a fresh bit and triggers another pass rather than being lost.
            allFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Ranking Item = this.mItem;
        // Mask 3 covers both bits, so a new item and invalidateAll lead to the same full update.
        // For example, flags 2 gives 2 & 3 = 2, which is nonzero.
        long dirtyFlags = allFlags & 3;
        if (dirtyFlags != 0) {
            // A null item, or an item whose getData is null, leaves rankingName null and imgRes 0,
            // and the views are bound with those values.
            RankingData rankingData = Item != null ? Item.getData() : null;
            if (rankingData != null) {
                rankingName = rankingData.getName();
                imgRes = rankingData.getLocalImage();
            }
        }
        if (dirtyFlags != 0) {
            BaseDataBindingAdapter.setBackgroundDrawableRes(this.tvRankingImg, imgRes);
            TextViewBindingAdapter.setText(this.tvRankingTitle, rankingName);
        }
    }

    @NonNull
    public static RankingV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Returns the binding for item_discovery_ranking_v2 and adds the row to root only when
        // attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_ranking_v2, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so the root tag check still applies.
        return bind(inflater.inflate(R.layout.item_discovery_ranking_v2, null, false), bindingComponent);
    }

    @NonNull
    public static RankingV2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingV2Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, including null, means the view came from a different layout and is
        // rejected with a RuntimeException.
        if ("layout/item_discovery_ranking_v2_0".equals(view.getTag())) {
            return new RankingV2Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observable fields, so no field change ever triggers a
        // rebind.
        return false;
    }

}
