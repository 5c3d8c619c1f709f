/*
 * Binding for one indicator item that holds a banner item and mirrors its isSelected observable
 * onto the ImageView's selected state. Setting the item marks bit 2, a change to isSelected marks
 * bit 1 through local field 0, and invalidateAll marks bit 4. executeBindings takes and clears
 * these bits, registers on the current item's isSelected field and passes its value to
 * indicatorSelected.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevan.player.R;
import com.norbelio.banner.BR;
import com.norbelio.banner.binding.BannerDataBindingAdapter;
import com.norbelio.banner.model.BannerItem;

public class BannerIndicatorBinding extends ViewDataBinding {
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes;
   @Nullable
   private static final SparseIntArray sViewsWithIds;
   /**
    * Pending-change bits: 1 isSelected field, 2 item, 4 everything. It starts with all bits set,
    * and the constructor narrows it to 4.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private BannerItem mItem;
   @NonNull
   private final LinearLayout mboundView0;
   @NonNull
   private final ImageView mboundView1;

   public BannerIndicatorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      // One observable local field: the item's isSelected.
      super(bindingComponent, root, 1);
      Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.mboundView1 = (ImageView)bindings[1];
      this.mboundView1.setTag(null);
      this.setRootTag(root);
      // Ensures the first executeBindings registers the field and sets the selected state.
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // 4 is inside mask 7, so the selection is reapplied on the next pass.
         this.mDirtyFlags = 4L;
      }

      this.requestRebind();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         return this.mDirtyFlags != 0L;
      }
   }

   /**
    * Only the item variable exists in this layout; any other id returns false.
    */
   public boolean setVariable(int variableId, @Nullable Object variable) {
      boolean variableSet = true;
      if (BR.item == variableId) {
         this.setItem((BannerItem)variable);
      } else {
         variableSet = false;
      }

      return variableSet;
   }

   public void setItem(@Nullable BannerItem Item) {
      this.mItem = Item;
      synchronized(this) {
         // Bit 2 makes the next pass move the field registration to the new item's isSelected.
         this.mDirtyFlags |= 2L;
      }

      this.notifyPropertyChanged(BR.item);
      super.requestRebind();
   }

   @Nullable
   public BannerItem getItem() {
      return this.mItem;
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      switch(localFieldId) {
         case 0:
            return this.onChangeItemIsSelected((ObservableField)object, fieldId);
         default:
            return false;
      }
   }

   private boolean onChangeItemIsSelected(ObservableField<Boolean> ItemIsSelected, int fieldId) {
      // Only a whole-value change (fieldId 0) counts; it sets bit 1, and true makes the base class
      // schedule a rebind.
      if (fieldId == 0) {
         synchronized(this) {
            this.mDirtyFlags |= 1L;
            return true;
         }
      } else {
         return false;
      }
   }

   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         // The flags are taken and cleared under the lock, so a change arriving during the pass is
         // kept for the next one.
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      BannerItem Item = this.mItem;
      // 7 is 4|2|1, so any pending change (field, item or full invalidate) reapplies the
      // selection.
      long dirtyFlagsItemIsSelected7 = 7L & dirtyFlags;
      ObservableField<Boolean> ItemIsSelected = null;
      Boolean ItemIsSelectedGet = null;
      if (dirtyFlagsItemIsSelected7 != 0L) {
         if (Item != null) {
            ItemIsSelected = Item.isSelected;
         }

         // When there is no item, registering null removes the listener from the previous item's
         // field.
         this.updateRegistration(0, ItemIsSelected);
         if (ItemIsSelected != null) {
            ItemIsSelectedGet = ItemIsSelected.get();
         }
      }

      // This holds whenever the block above ran; a null value (no item, or an empty field) is
      // shown as unselected by the adapter.
      if ((dirtyFlagsItemIsSelected7 & dirtyFlags) != 0L) {
         BannerDataBindingAdapter.indicatorSelected(this.mboundView1, ItemIsSelectedGet);
      }

   }

   @NonNull
   public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }

   @NonNull
   public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
      return DataBindingUtil.inflate(inflater, R.layout.widget_banner_indicator_item, root, attachToRoot, bindingComponent);
   }

   @NonNull
   public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @NonNull
   public static BannerIndicatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
      return bind(inflater.inflate(R.layout.widget_banner_indicator_item, null, false), bindingComponent);
   }

   @NonNull
   public static BannerIndicatorBinding bind(@NonNull View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
   }

   @NonNull
   public static BannerIndicatorBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
      // The root must carry the indicator layout's tag; any other view makes bind throw.
      if (!"layout/widget_banner_indicator_item_0".equals(view.getTag())) {
         throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
      } else {
         return new BannerIndicatorBinding(bindingComponent, view);
      }
   }

   static {
      // No included layouts and no id-only views, so mapBindings finds the views by their tags
      // alone.
      sIncludes = null;
      sViewsWithIds = null;
   }
}
