/*
 * Binds a RankingGroup to a header text and three included ranking rows for day, week and month.
 * setItem raises bit 8, and invalidateAll sets bit 16 and also invalidates the three children.
 * executeBindings hands each child its ranking and then runs the children's own pending bindings.
 * Bits 1, 2 and 4 record changes of the children; they do not cause the items to be pushed again.
 * hasPendingBindings reports true while this binding or any child still has work.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.discovery.BR;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.model.RankingGroup;

public class RankingGroupBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    static {
        sViewsWithIds = null;
        // Six binding slots. Slot 2, the inner LinearLayout, holds three includes of
        // item_discovery_ranking_v2, which mapBindings turns into child bindings at slots 3, 4 and
        // 5. The name, slot and layout arrays must stay aligned index by index.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(2, new String[]{"item_discovery_ranking_v2", "item_discovery_ranking_v2", "item_discovery_ranking_v2"}, new int[]{3, 4, 5}, new int[]{R.layout.item_discovery_ranking_v2, R.layout.item_discovery_ranking_v2, R.layout.item_discovery_ranking_v2});
    }

    @Nullable
    public final RankingV2Binding rankingDay;
    @Nullable
    public final RankingV2Binding rankingMonth;
    @Nullable
    public final RankingV2Binding rankingWeek;
    @NonNull
    public final TextView tvDiscoveryRankingTitle;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    private long mDirtyFlags = -1L;
    @Nullable
    private RankingGroup mItem;

    public RankingGroupBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 reserves local field ids 0–2, which the switch in onFieldChange dispatches.
        super(bindingComponent, root, 3);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The inner container also gets its tag cleared; it is the parent of the three included
        // rows.
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        // Slot 3 is the day row, 4 the week row and 5 the month row. setContainedBinding marks
        // each child as contained in this binding.
        this.rankingDay = (RankingV2Binding) bindings[3];
        this.setContainedBinding(this.rankingDay);
        this.rankingMonth = (RankingV2Binding) bindings[5];
        this.setContainedBinding(this.rankingMonth);
        this.rankingWeek = (RankingV2Binding) bindings[4];
        this.setContainedBinding(this.rankingWeek);
        this.tvDiscoveryRankingTitle = (TextView) bindings[1];
        this.tvDiscoveryRankingTitle.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 16 is the full-refresh bit and passes the 24 mask in executeBindings. The children
            // are invalidated as well, so each one redraws its own views.
            this.mDirtyFlags = 16L;
        }

        this.rankingDay.invalidateAll();
        this.rankingWeek.invalidateAll();
        this.rankingMonth.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checks this binding's flags under the lock first, then each child in turn, and
            // returns at the first one with pending work.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        if (this.rankingDay.hasPendingBindings()) {
            return true;
        } else if (this.rankingWeek.hasPendingBindings()) {
            return true;
        } else if (this.rankingMonth.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the item id is accepted; a value for it that is not a RankingGroup throws
        // ClassCastException.
        if (BR.item == variableId) {
            this.setItem((RankingGroup) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable RankingGroup Item) {
        this.mItem = Item;
        synchronized (this) {
            // Bit 8 marks a new group; it is the other bit in the 24 mask.
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Nullable
    public RankingGroup getItem() {
        return this.mItem;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids map to children in a different order from the include slots: 0 is month, 1 is
        // day and 2 is week.
        switch (localFieldId) {
            case 0:
                return this.onChangeRankingMonth((RankingV2Binding) object, fieldId);
            case 1:
                return this.onChangeRankingDay((RankingV2Binding) object, fieldId);
            case 2:
                return this.onChangeRankingWeek((RankingV2Binding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeRankingMonth(RankingV2Binding rankingMonth, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 counts as a change of the month child and sets bit 1; any other field
            // returns false without marking anything.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeRankingDay(RankingV2Binding rankingDay, int fieldId) {
        switch (fieldId) {
            // Same rule for the day child, which uses bit 2.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2L;
                }

                return true;
            default:
                return false;
        }
    }

    private boolean onChangeRankingWeek(RankingV2Binding rankingWeek, int fieldId) {
        switch (fieldId) {
            // Same rule for the week child, which uses bit 4.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 4L;
                }

                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so flags raised during this pass survive for the
            // next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        RankingGroup item = this.mItem;
        Ranking weekRanking = null;
        // 24 = 8 | 16. For example, flags of 8 after setItem give 8 & 24 = 8, so the items are
        // pushed; flags of 2 from a day-child change give 2 & 24 = 0, so only the child passes at
        // the end run.
        long dirtyValue4 = dirtyFlags & 24L;
        Object groupTitle = null;
        Ranking rankingMonth = null;
        Ranking rankingDay = null;
        // With a null item, all four values stay null, and those nulls are still pushed to the
        // children and the title below.
        if (dirtyValue4 != 0L && item != null) {
            // getData supplies the header text and is cast to CharSequence when set.
            groupTitle = item.getData();
            weekRanking = item.getWeekRanking();
            rankingDay = item.getDayRanking();
            rankingMonth = item.getMonthRanking();
        }

        if (dirtyValue4 != 0L) {
            // The children receive their items before executeBindingsOn runs them, so they draw
            // the new rankings in this same pass.
            this.rankingDay.setItem(rankingDay);
            this.rankingMonth.setItem(rankingMonth);
            this.rankingWeek.setItem(weekRanking);
            TextViewBindingAdapter.setText(this.tvDiscoveryRankingTitle, (CharSequence) groupTitle);
        }

        // Runs unconditionally, so a child with pending work is updated even when nothing in this
        // binding changed.
        this.executeBindingsOn(this.rankingDay);
        this.executeBindingsOn(this.rankingWeek);
        this.executeBindingsOn(this.rankingMonth);
    }

    @NonNull
    public static RankingGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The layout resource comes from the app-level R class, while the include layouts in the
        // static block use the module's R.
        return DataBindingUtil.inflate(inflater, com.quamevan.player.R.layout.item_discovery_ranking_group, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RankingGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.quamevan.player.R.layout.item_discovery_ranking_group, null, false), bindingComponent);
    }

    @NonNull
    public static RankingGroupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RankingGroupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root without this layout's tag throws before the included bindings are mapped.
        if (!"layout/item_discovery_ranking_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new RankingGroupBinding(bindingComponent, view);
        }
    }
}
