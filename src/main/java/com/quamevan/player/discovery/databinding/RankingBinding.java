/*
 * Binds one Ranking to a row made of an image and a title. setItem stores the item and sets dirty
 * bit 1, invalidateAll sets bit 2, and either one schedules executeBindings. executeBindings then
 * copies the item's data name and local image into the two views. Both bits are read and cleared
 * under the object lock. Instances come from inflate or bind, and both check the root's layout tag
 * before any view is wired.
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

import com.quamevan.player.R;
import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.model.RankingData;
import com.quamevan.player.discovery.rcy.BaseDataBindingAdapter;

public class RankingBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final ImageView tvRankingImg;
    @NonNull
    public final TextView tvRankingTitle;
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 2, so only
     * bits 1 and 2 carry meaning afterwards.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private Ranking mItem;

    public RankingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the three tagged views into slots 0–2 (root, image, title); with no id table
        // and no includes, the views are located by their binding tags.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag once the view is mapped, which frees it for other code; the same is done
        // for the image and the title.
        this.mboundView0.setTag(null);
        this.tvRankingImg = (ImageView) bindings[1];
        this.tvRankingImg.setTag(null);
        this.tvRankingTitle = (TextView) bindings[2];
        this.tvRankingTitle.setTag(null);
        // Tags the root with this binding, then schedules a first pass so the views are filled
        // before any item is set.
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs; that is enough because executeBindings treats bits 1 and
            // 2 alike.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Accepts only the item id; any other id returns false. A value for that id that is not a
     * Ranking throws ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            this.setItem((Ranking) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable Ranking Item) {
        this.mItem = Item;
        // The field is written before the flag is raised, so the next executeBindings reads the
        // new item.
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells listeners of this binding that the item property changed, then schedules
        // executeBindings.
        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public Ranking getItem() {
        return this.mItem;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a flag raised while the views are updating is
            // kept for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Ranking item = this.mItem;
        int localImage = 0;
        // Mask 3 covers both bits: after setItem the flags are 1, and 1 & 3 = 1; after
        // invalidateAll they are 2, and 2 & 3 = 2. Either case refreshes the views.
        long dirtyValue1 = dirtyFlags & 3L;
        String name = null;
        if (dirtyValue1 != 0L) {
            // A null item or null data leaves name null and localImage 0, and those values are
            // still pushed below instead of the old ones being kept.
            RankingData data = item != null ? item.getData() : null;
            if (data != null) {
                name = data.getName();
                localImage = data.getLocalImage();
            }
        }

        if (dirtyValue1 != 0L) {
            BaseDataBindingAdapter.setBackgroundDrawableRes(this.tvRankingImg, localImage);
            TextViewBindingAdapter.setText(this.tvRankingTitle, name);
        }

    }

    @NonNull
    public static RankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_discovery_ranking, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then validates the root's tag through bind.
        return bind(inflater.inflate(R.layout.item_discovery_ranking, null, false), bindingComponent);
    }

    @NonNull
    public static RankingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view throws before its
        // children are cast into slots.
        if (!"layout/item_discovery_ranking_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new RankingBinding(bindingComponent, view);
        }
    }

    /**
     * Always false, since this binding registers no observable fields.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
