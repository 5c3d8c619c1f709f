/*
 * Gives typed access to the views of the fg_channel screen. The views are a TabLayout of channels,
 * a divider, a ViewPager for channel pages and an error-tip TextView, all inside a
 * ConstraintLayout root. The layout binds no variables, so the binding only locates views by id
 * through sViewsWithIds and exposes them as public fields for the caller to drive. Construction
 * goes through inflate or bind, which require the fg_channel root tag. The dirty flag set by
 * invalidateAll is only cleared by executeBindings, and no view is updated.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;

public class YilanChannelBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * channel_tab_divider is keyed from the discovery module's R, and the other three ids from
     * com.quamevan.player.R. Each must match the id used in fg_channel.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Only bit 1 is used; it records that a rebind was requested, though no view depends on it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final TextView channelErrorTip;
    @NonNull
    public final TabLayout channelNav;
    @NonNull
    public final ViewPager channelPaper;
    @NonNull
    public final View channelTabDivider;
    @NonNull
    private final ConstraintLayout rootView;

    // Maps the layout's view ids to their index in the bindings array
    static {
        // Indices 1 to 4 are the array slots the constructor reads, and slot 0 is the root. A new
        // id would take index 5, and the size passed to mapBindings would have to grow with it.
        sViewsWithIds.put(R.id.channel_nav, 1);
        sViewsWithIds.put(com.quamevan.player.discovery.R.id.channel_tab_divider, 2);
        sViewsWithIds.put(R.id.channel_paper, 3);
        sViewsWithIds.put(R.id.channel_error_tip, 4);
    }

    public YilanChannelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // These four views are found through sViewsWithIds, so only the root, which carries the
        // layout tag, has its tag cleared below.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.channelErrorTip = (TextView) bindings[4];
        this.channelNav = (TabLayout) bindings[1];
        this.channelPaper = (ViewPager) bindings[3];
        this.channelTabDivider = (View) bindings[2];
        this.rootView = (ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // Requests a bind pass whose only effect is clearing the flag.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, since bit 1 is the only flag this binding has.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    protected void executeBindings() {
        // Zeroing the flag is the whole job: it makes hasPendingBindings return false after the
        // pass, and there is nothing to write to the views.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static YilanChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Attaches the screen to root only when attachToRoot is true; the returned binding's
        // fields are then ready for the caller to configure.
        return DataBindingUtil.inflate(inflater, com.quamevan.player.discovery.R.layout.fg_channel, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static YilanChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.discovery.R.layout.fg_channel, null, false), bindingComponent);
    }

    @NonNull
    public static YilanChannelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static YilanChannelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view inflated from any other layout, or with no tag, fails here with a
        // RuntimeException that names the tag found.
        if ("layout/fg_channel_0".equals(view.getTag())) {
            return new YilanChannelBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never asks for a rebind.
        return false;
    }

    public boolean setVariable(int variable, @Nullable Object obj) {
        // The layout declares no variables, and the passed value is not stored.
        return true;
    }

}
