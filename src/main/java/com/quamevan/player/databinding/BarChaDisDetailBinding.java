/*
 * Data binding for the lay_bar_channel_discover_detail layout: it exposes the toolbar and search
 * button and writes its title into a TextView. Dirty bits are 1 for the title and 2 for a full
 * invalidation; executeBindings reads and clears them and sets the text when either is set.
 */
package com.quamevan.player.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mxkanba.player.R;
import com.quamevan.player.BR;

public class BarChaDisDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final Toolbar detailToolbar;
    @NonNull
    public final ImageButton imgbtSearch;
    /**
     * All bits are set until the constructor's invalidateAll sets 2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @Nullable
    private String mTitle;

    static {
        sViewsWithIds.put(R.id.detail_toolbar, 2);
        sViewsWithIds.put(R.id.imgbt_search, 3);
    }

    public BarChaDisDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No local fields are observed, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.detailToolbar = (Toolbar) bindings[2];
        this.imgbtSearch = (ImageButton) bindings[3];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Tags on the bound views are cleared once mapBindings has found them.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone; setTitle adds bit 1 on top of it.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * Unlike the containing binding, there is no included binding to ask.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else {
            // Any id other than title is refused.
            variableSet = false;
        }
        return variableSet;
    }

    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized (this) {
            // Bit 1 marks the title for the next executeBindings pass.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return this.mTitle;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Clearing under the lock means a title set during the pass schedules another one.
            this.mDirtyFlags = 0;
        }
        String title = this.mTitle;
        // Mask 3 covers both bits: after setTitle flags are 1, 1 & 3 = 1 and the text is set; with
        // flags 0 nothing is written.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, title);
        }
    }

    @NonNull
    public static BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, com.quamevan.player.R.layout.lay_bar_channel_discover_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BarChaDisDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and handed to bind for the tag check.
        return bind(inflater.inflate(com.quamevan.player.R.layout.lay_bar_channel_discover_detail, null, false), bindingComponent);
    }

    @NonNull
    public static BarChaDisDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BarChaDisDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root tag must match; a view from another layout, or an untagged one,
        // throws.
        if ("layout/lay_bar_channel_discover_detail_0".equals(view.getTag())) {
            return new BarChaDisDetailBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so there is nothing to react to.
        return false;
    }
}
