/*
 * Gives typed access to a layout holding a RecyclerView, a RelativeLayout, an ImageView and two
 * TextViews under a FrameLayout root, without binding any data to them. The views are located
 * through the id-to-slot table built in the static block. executeBindings only clears the dirty
 * flags, so callers set the views through the public fields.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.R;

public class RankingDetailBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView imgNoNetConnected;
    @NonNull
    public final RecyclerView recyList;
    @NonNull
    public final RelativeLayout rlNoNetWork;
    @NonNull
    public final TextView tvExplain;
    @NonNull
    public final TextView tvNotify;
    @NonNull
    private final FrameLayout mboundView0;
    private long mDirtyFlags = -1L;

    public RankingDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: slot 0 is the root, and slots 1–5 are filled by matching view ids against
        // sViewsWithIds. For example, the view with id recy_list lands in slot 1 and is cast to
        // RecyclerView below.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imgNoNetConnected = (ImageView) bindings[3];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Only the root's tag is cleared here; the other views are found by id, and their tags are
        // not touched.
        this.mboundView0.setTag(null);
        this.recyList = (RecyclerView) bindings[1];
        this.rlNoNetWork = (RelativeLayout) bindings[2];
        this.tvExplain = (TextView) bindings[4];
        this.tvNotify = (TextView) bindings[5];
        // Tags the root with this binding and schedules an initial pass.
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this binding sets; it simply marks a pass as pending.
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
            // There are no expressions to evaluate, so the pass only clears the flags, and
            // hasPendingBindings returns false afterwards.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static RankingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which attaches to root when asked and returns this
        // binding type.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_ranking_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and hands the view to bind, which checks its tag.
        return bind(inflater.inflate(R.layout.fragment_ranking_detail, null, false), bindingComponent);
    }

    @NonNull
    public static RankingDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root that lacks this layout's tag by throwing RuntimeException, before the
        // constructor casts any slots.
        if (!"layout/fragment_ranking_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new RankingDetailBinding(bindingComponent, view);
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, as no observable fields are registered.
        return false;
    }

    /**
     * Returns true for every id and stores nothing, since this binding holds no variables.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    static {
        // Maps each view id to its slot in the bindings array; the ids come from two R classes.
        // Each slot number must match the cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recy_list, 1);
        sViewsWithIds.put(R.id.rl_no_net_work, 2);
        sViewsWithIds.put(com.quamevan.player.discovery.R.id.img_no_net_connected, 3);
        sViewsWithIds.put(com.quamevan.player.discovery.R.id.tv_explain, 4);
        sViewsWithIds.put(R.id.tv_notify, 5);
    }
}
