/*
 * Gives typed access to the RelativeLayout root, a View and a TextView of item_ranking_list_title,
 * without binding any data. The two child views are found through the id table in the static
 * block. executeBindings only clears the dirty flags, so the views are set by callers through the
 * public fields.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.discovery.R;

public class RankingListTitleBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final View viewVerticalLine;
    private long mDirtyFlags = -1L;

    public RankingListTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: the root at 0, view_vertical_line at 1 and tv_title at 2; the last two are
        // matched by id through sViewsWithIds.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the root's tag is cleared; the two child views are located by id and keep their
        // tags.
        this.mboundView0.setTag(null);
        this.tvTitle = (TextView) bindings[2];
        this.viewVerticalLine = (View) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // A single flag marks a pending pass; this binding has no variables, so no other bit
            // is used.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clears the flags and updates nothing, because the layout has no expressions;
            // hasPendingBindings then returns false.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static RankingListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_ranking_list_title, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingListTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingListTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent and passes the view through bind, which rejects a root
        // without this layout's tag.
        return bind(inflater.inflate(R.layout.item_ranking_list_title, null, false), bindingComponent);
    }

    @NonNull
    public static RankingListTitleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingListTitleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A wrong or missing tag throws RuntimeException and shows the tag it found.
        if (!"layout/item_ranking_list_title_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new RankingListTitleBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, as no observable fields are registered.
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and stores nothing.
        return true;
    }

    static {
        // Slot numbers must match the casts in the constructor: a View at 1 and a TextView at 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_vertical_line, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
    }
}
