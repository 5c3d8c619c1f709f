/*
 * Data binding for the activity_channel_discover_detail layout, exposing its view pager, tab
 * layout and the included bar's binding. Setting a title marks this binding dirty; executeBindings
 * then forwards the title to the included bar binding and runs that binding's own pass. Dirty bits
 * are 1 when the included binding reports a change, 2 for the title and 8 for a full invalidation.
 */
package com.quamevan.player.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BR;
import com.quamevan.player.R;

public class ActChannelDisBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four binding slots: 0 is the root, 1 the included bar, 2 and 3 the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"lay_bar_channel_discover_detail"},
                new int[]{1},
                new int[]{R.layout.lay_bar_channel_discover_detail});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.mxkanba.player.R.id.tablayout_channel_discover, 2);
        sViewsWithIds.put(com.mxkanba.player.R.id.channel_dis_detail_vp, 3);
    }

    @NonNull
    public final ViewPager channelDisDetailVp;
    @Nullable
    public final BarChaDisDetailBinding layDetailBar;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 8.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final TabLayout tablayoutChannelDiscover;
    @Nullable
    private Fragment mDetailFg;
    @Nullable
    private String mTitle;

    public ActChannelDisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.channelDisDetailVp = (ViewPager) bindings[3];
        this.layDetailBar = (BarChaDisDetailBinding) bindings[1];
        // Registers the bar so its changes come back through onFieldChange as local field 0.
        setContainedBinding(this.layDetailBar);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tablayoutChannelDiscover = (TabLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8L;
        }
        // The bar is invalidated as well, so a full rebind here also refreshes everything bound
        // inside it.
        this.layDetailBar.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the bar counts too, because executeBindings runs the bar's pass.
        if (this.layDetailBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.detailFg != variableId) {
            return false;
        } else {
            setDetailFg((Fragment) variable);
        }
        return true;
    }

    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return this.mTitle;
    }

    public void setDetailFg(@Nullable Fragment detailFg) {
        // Stores the fragment only: it sets no dirty bit, requests no rebind, and executeBindings
        // never reads it.
        this.mDetailFg = detailFg;
    }

    @Nullable
    public Fragment getDetailFg() {
        return this.mDetailFg;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeLayDetailBar((BarChaDisDetailBinding) object, fieldId);
    }

    private boolean onChangeLayDetailBar(BarChaDisDetailBinding layDetailBar, int fieldId) {
        // fieldId 0 means any property of the bar changed; the bit 1 it sets is not in mask 10, so
        // it only marks a pass as pending.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Flags are read and cleared under the lock, so a change made during the pass
            // schedules a new one.
            this.mDirtyFlags = 0;
        }
        String title = this.mTitle;
        // Mask 10 is bits 2 and 8: after setTitle flags are 2, 2 & 10 = 2 and the title is pushed;
        // with only bit 1, 1 & 10 = 0 and it is skipped.
        if ((dirtyFlags & 10) != 0) {
            this.layDetailBar.setTitle(title);
        }
        // Runs after setTitle so the bar applies the new title in this same pass.
        executeBindingsOn(this.layDetailBar);
    }

    @NonNull
    public static ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_channel_discover_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActChannelDisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActChannelDisBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_channel_discover_detail, null, false), bindingComponent);
    }

    @NonNull
    public static ActChannelDisBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActChannelDisBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view carrying this layout's root tag is accepted; any other view, including an
        // untagged one, throws.
        if ("layout/activity_channel_discover_detail_0".equals(view.getTag())) {
            return new ActChannelDisBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
