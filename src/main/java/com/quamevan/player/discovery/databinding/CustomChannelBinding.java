/*
 * Gives callers typed references to the views of the fg_custom_channel layout: an app bar with a
 * toolbar, a background layout, a search TextView, a TabLayout, a ViewPager and an error TextView.
 * Callers use these as public final fields instead of looking the views up. The class binds no
 * variables and observes no fields. Its only state is mDirtyFlags, where bit 1 marks a pending
 * pass that executeBindings simply clears. Instances are made through the static inflate and bind
 * methods, which check the root tag before constructing.
 */
package com.quamevan.player.discovery.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.discovery.R;

public class CustomChannelBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView channelErrorTip;
    @NonNull
    public final TabLayout channelNav;
    @NonNull
    public final ViewPager channelPaper;
    @NonNull
    public final ConstraintLayout homeBarBg;
    @NonNull
    public final AppBarLayout homeChannelBar;
    @NonNull
    public final Toolbar homeToolBar;
    @NonNull
    public final TextView homeTopBarSearch;
    @NonNull
    private final ConstraintLayout mboundView0;
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Gives each view id a slot in the array that mapBindings returns; slot 0 is the root, so
        // these ids take slots 1 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.home_channel_bar, 1);
        sViewsWithIds.put(R.id.home_tool_bar, 2);
        sViewsWithIds.put(R.id.home_bar_bg, 3);
        sViewsWithIds.put(R.id.home_top_bar_search, 4);
        sViewsWithIds.put(com.quamevan.player.R.id.channel_nav, 5);
        sViewsWithIds.put(com.quamevan.player.R.id.channel_paper, 6);
        sViewsWithIds.put(com.quamevan.player.R.id.channel_error_tip, 7);
    }

    public CustomChannelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, because nothing in this layout is watched for changes.
        super(bindingComponent, root, 0);
        // The size 8 is the highest slot, 7, plus one; a smaller size would make the indexed reads
        // below fail.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // Each cast must match the view type declared in the layout, or it throws
        // ClassCastException.
        channelErrorTip = (TextView) bindings[7];
        channelNav = (TabLayout) bindings[5];
        channelPaper = (ViewPager) bindings[6];
        homeBarBg = (ConstraintLayout) bindings[3];
        homeChannelBar = (AppBarLayout) bindings[1];
        homeToolBar = (Toolbar) bindings[2];
        homeTopBarSearch = (TextView) bindings[4];
        mboundView0 = (ConstraintLayout) bindings[0];
        // Only the root's tag is cleared here; the other views were found by id rather than by
        // tag.
        mboundView0.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only flag; while it is set, hasPendingBindings returns true.
            mDirtyFlags = 1L;
        }

        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local ids are registered, so every change notification is ignored.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is all a pass does, and it is what makes hasPendingBindings return
            // false afterwards.
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }
    @NonNull
    public static CustomChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fg_custom_channel under root, attaching it only when attachToRoot is true.
        return DataBindingUtil.<CustomChannelBinding>inflate(inflater, com.quamevan.player.R.layout.fg_custom_channel, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent before binding.
        return bind(inflater.inflate(com.quamevan.player.R.layout.fg_custom_channel, null, false), bindingComponent);
    }
    @NonNull
    public static CustomChannelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomChannelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view without the tag layout/fg_custom_channel_0 is rejected with a RuntimeException.
        if (!"layout/fg_custom_channel_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }

        return new CustomChannelBinding(bindingComponent, view);
    }
}
