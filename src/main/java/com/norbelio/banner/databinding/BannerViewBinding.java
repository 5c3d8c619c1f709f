/*
 * Binds one Banner model to a card layout holding an image list, an indicator list, a title and a
 * subtitle. Setting the Banner, or changing any of its seven observable fields, ORs a bit into
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock, re-registers listeners on the current Banner's observables and pushes only the affected
 * values into the views. The static inflate and bind methods build the binding from the
 * widget_banner layout, and bind rejects a view whose tag does not mark it as that layout's root.
 */
package com.norbelio.banner.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;
import com.norbelio.banner.BR;
import com.norbelio.banner.binding.BannerDataBindingAdapter;
import com.norbelio.banner.model.Banner;

public class BannerViewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The indicator list has an id but no bound expression, so it is located by id and lands
        // at index 4 of the mapped views; the other four views are found through their layout
        // tags.
        sViewsWithIds.put(R.id.banner_indicator, 4);
    }

    @NonNull
    public final RecyclerView bannerImgList;
    @NonNull
    public final RecyclerView bannerIndicator;
    @NonNull
    public final TextView bannerSubtitle;
    @NonNull
    public final TextView bannerTitle;
    @NonNull
    public final CardView bannerWrapper;

    private Banner mBanner;

    /**
     * Bits 0x1 to 0x40 mark the seven Banner observables in the order of the onFieldChange slots,
     * 0x80 marks a new Banner and 0x100 forces a full refresh; executeBindings reads and clears
     * them all at once. Starting at -1 sets every bit until the constructor's invalidateAll
     * replaces them.
     */
    private long mDirtyFlags = -1L;

    public BannerViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the number of observable slots, matching localFieldId cases 0 to 6 in onFieldChange
        // and the updateRegistration calls in executeBindings.
        super(bindingComponent, root, 7);

        // 5 is the count of views mapped from the layout; each index below is fixed by the layout,
        // with index 0 being the root card.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.bannerImgList = (RecyclerView) bindings[1];
        // Each bound view's tag is cleared once mapped; bannerIndicator, reached by id alone, is
        // left as it is.
        this.bannerImgList.setTag(null);
        this.bannerIndicator = (RecyclerView) bindings[4];
        this.bannerSubtitle = (TextView) bindings[3];
        this.bannerSubtitle.setTag(null);
        this.bannerTitle = (TextView) bindings[2];
        this.bannerTitle.setTag(null);
        this.bannerWrapper = (CardView) bindings[0];
        this.bannerWrapper.setTag(null);

        setRootTag(root);
        // Schedules the first bind so the views get their initial values, which are the defaults
        // while no Banner is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x100 is part of every mask in executeBindings, so this
            // single bit already makes every branch run.
            mDirtyFlags = 0x100L;
        }

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any variable id other than BR.banner so the caller can tell the
        // variable does not belong to this layout; a non-Banner object passed for BR.banner throws
        // ClassCastException.
        boolean variableSet = true;

        if (BR.banner == variableId) {
            setBanner((Banner) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setBanner(@Nullable Banner Banner) {
        // The reference is stored outside the lock; only the flag update is synchronized.
        this.mBanner = Banner;
        synchronized (this) {
            // 0x80 is in every mask, so a new Banner, null included, refreshes all seven view
            // properties on the next pass.
            mDirtyFlags |= 0x80L;
        }

        notifyPropertyChanged(BR.banner);
        super.requestRebind();
    }

    @Nullable
    public Banner getBanner() {
        return mBanner;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, and each slot
        // maps to the dirty bit 1 << slot; for example, slot 5 (subtitle) sets 0x20.
        switch (localFieldId) {
            case 0:
                return onChangeBannerTitleTextSize((ObservableField<Float>) object, fieldId);
            case 1:
                return onChangeBannerSubtitleColor((ObservableField<Integer>) object, fieldId);
            case 2:
                return onChangeBannerScrollToPos((ObservableField<Integer>) object, fieldId);
            case 3:
                return onChangeBannerTitleColor((ObservableField<Integer>) object, fieldId);
            case 4:
                return onChangeBannerSubtitleTextSize((ObservableField<Float>) object, fieldId);
            case 5:
                return onChangeBannerSubtitle((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeBannerTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBannerTitleTextSize(ObservableField<Float> BannerTitleTextSize, int fieldId) {
        // Only fieldId 0 counts as a change; any other property id returns false and leaves the
        // flags untouched, here and in the six handlers below.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerSubtitleColor(ObservableField<Integer> BannerSubtitleColor, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerScrollToPos(ObservableField<Integer> BannerScrollToPos, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerTitleColor(ObservableField<Integer> BannerTitleColor, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerSubtitleTextSize(ObservableField<Float> BannerSubtitleTextSize, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerSubtitle(ObservableField<String> BannerSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeBannerTitle(ObservableField<String> BannerTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a field that changes while the views
        // are being updated sets a fresh bit and gets a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String BannerTitleGet = null;
        float BannerTitleTextSizeUnboxed;
        java.lang.String BannerSubtitleGet = null;
        int BannerSubtitleColorUnboxed;
        com.norbelio.banner.model.Banner Banner = mBanner;
        java.lang.Float BannerTitleTextSizeGet;
        int BannerTitleColorUnboxed;
        ObservableField<java.lang.Float> BannerTitleTextSize = null;
        java.lang.Integer BannerScrollToPosGet;
        java.lang.Float BannerSubtitleTextSizeGet;
        float BannerSubtitleTextSizeUnboxed;
        ObservableField<java.lang.Integer> BannerSubtitleColor = null;
        ObservableField<java.lang.Float> BannerSubtitleTextSize = null;
        java.lang.Integer BannerSubtitleColorGet;
        ObservableField<java.lang.String> BannerTitle = null;
        ObservableField<java.lang.Integer> BannerScrollToPos = null;
        java.lang.Integer BannerTitleColorGet;
        ObservableField<java.lang.Integer> BannerTitleColor = null;
        float BannerTitleTextSizeGet1;
        float BannerSubtitleTextSizeGet1;
        ObservableField<java.lang.String> BannerSubtitle = null;

        // 0x1ff covers every bit; when none is set, the values fall back to their defaults in the
        // else branch.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 = 0x100 | 0x80 | 0x1, so the title size is re-read on a full refresh, on a new
            // Banner, or when only that observable changed. The masks below follow the same
            // pattern, each with its own bit.
            if ((dirtyFlags & 0x181L) != 0) {

                if (Banner != null) {
                    // read Banner.titleTextSize
                    BannerTitleTextSize = Banner.titleTextSize;
                }
                // Re-points slot 0's listener at the current Banner's observable, so a replaced
                // Banner stops driving this binding; with a null Banner the slot is given null.
                updateRegistration(0, BannerTitleTextSize);


                if (BannerTitleTextSize != null) {
                    // read Banner.titleTextSize.get()
                    BannerTitleTextSizeGet = BannerTitleTextSize.get();
                } else {
                    // A missing observable yields null here, and the two steps below turn that
                    // into 0.0f.
                    BannerTitleTextSizeGet = null;
                }

                // read safeUnbox(Banner.titleTextSize.get())
                BannerTitleTextSizeGet1 = android.databinding.ViewDataBinding.safeUnbox(BannerTitleTextSizeGet);

                // read Banner.titleTextSize.get() == null ? 0.0f : Banner.titleTextSize.get()
                BannerTitleTextSizeUnboxed = ((BannerTitleTextSizeGet != null) ? (BannerTitleTextSizeGet1) : (0.0f));
            } else {
                // This value is not used, because the title size setter below runs under the same
                // mask as the read above.
                BannerTitleTextSizeUnboxed = 0.0f;
            }


            if ((dirtyFlags & 0x182L) != 0) {

                if (Banner != null) {
                    // read Banner.subtitleColor
                    BannerSubtitleColor = Banner.subtitleColor;
                }
                updateRegistration(1, BannerSubtitleColor);


                if (BannerSubtitleColor != null) {
                    // read Banner.subtitleColor.get()
                    BannerSubtitleColorGet = BannerSubtitleColor.get();
                } else {
                    // Null here becomes 0 after safeUnbox, so a missing subtitle colour is applied
                    // as colour value 0.
                    BannerSubtitleColorGet = null;
                }

                // read safeUnbox(Banner.subtitleColor.get())
                BannerSubtitleColorUnboxed = android.databinding.ViewDataBinding.safeUnbox(BannerSubtitleColorGet);
            } else {
                BannerSubtitleColorUnboxed = 0;
            }


            if ((dirtyFlags & 0x184L) != 0) {

                if (Banner != null) {
                    // read Banner.scrollToPos
                    BannerScrollToPos = Banner.scrollToPos;
                }
                updateRegistration(2, BannerScrollToPos);


                if (BannerScrollToPos != null) {
                    // read Banner.scrollToPos.get()
                    BannerScrollToPosGet = BannerScrollToPos.get();
                } else {
                    // scrollToPos is not unboxed, so BannerDataBindingAdapter.scrollTo receives
                    // the null as it is.
                    BannerScrollToPosGet = null;
                }
            } else {
                BannerScrollToPosGet = null;
            }


            if ((dirtyFlags & 0x188L) != 0) {

                if (Banner != null) {
                    // read Banner.titleColor
                    BannerTitleColor = Banner.titleColor;
                }
                updateRegistration(3, BannerTitleColor);


                if (BannerTitleColor != null) {
                    // read Banner.titleColor.get()
                    BannerTitleColorGet = BannerTitleColor.get();
                } else {
                    BannerTitleColorGet = null;
                }

                // read safeUnbox(Banner.titleColor.get())
                BannerTitleColorUnboxed = android.databinding.ViewDataBinding.safeUnbox(BannerTitleColorGet);
            } else {
                BannerTitleColorUnboxed = 0;
            }


            if ((dirtyFlags & 0x190L) != 0) {

                if (Banner != null) {
                    // read Banner.subtitleTextSize
                    BannerSubtitleTextSize = Banner.subtitleTextSize;
                }
                updateRegistration(4, BannerSubtitleTextSize);


                if (BannerSubtitleTextSize != null) {
                    // read Banner.subtitleTextSize.get()
                    BannerSubtitleTextSizeGet = BannerSubtitleTextSize.get();
                } else {
                    BannerSubtitleTextSizeGet = null;
                }

                // read safeUnbox(Banner.subtitleTextSize.get())
                BannerSubtitleTextSizeGet1 = android.databinding.ViewDataBinding.safeUnbox(BannerSubtitleTextSizeGet);

                // read Banner.subtitleTextSize.get() == null ? 0.0f : Banner.subtitleTextSize.get()
                BannerSubtitleTextSizeUnboxed = ((BannerSubtitleTextSizeGet != null) ? (BannerSubtitleTextSizeGet1) : (0.0f));
            } else {
                BannerSubtitleTextSizeUnboxed = 0.0f;
            }


            if ((dirtyFlags & 0x1a0L) != 0) {

                if (Banner != null) {
                    // read Banner.subtitle
                    BannerSubtitle = Banner.subtitle;
                }
                updateRegistration(5, BannerSubtitle);


                if (BannerSubtitle != null) {
                    // read Banner.subtitle.get()
                    BannerSubtitleGet = BannerSubtitle.get();
                } else {
                    // With no Banner or no subtitle observable, the subtitle text is set to null.
                    BannerSubtitleGet = null;
                }
            }


            if ((dirtyFlags & 0x1c0L) != 0) {

                if (Banner != null) {
                    // read Banner.title
                    BannerTitle = Banner.title;
                }
                updateRegistration(6, BannerTitle);


                if (BannerTitle != null) {
                    // read Banner.title.get()
                    BannerTitleGet = BannerTitle.get();
                } else {
                    BannerTitleGet = null;
                }
            }
        } else {
            // Reached only when no bit is set, and in that case every setter below is skipped as
            // well.
            BannerTitleTextSizeUnboxed = 0.0f;
            BannerSubtitleColorUnboxed = 0;
            BannerScrollToPosGet = null;
            BannerTitleColorUnboxed = 0;
            BannerSubtitleTextSizeUnboxed = 0.0f;
        }
        // Each setter runs under the same mask as the read of its value, so it only uses a value
        // assigned in this pass. For example, a title change alone gives 0x40, which matches only
        // 0x1c0, so only bannerTitle's text is set.
        if ((dirtyFlags & 0x184L) != 0) {

            BannerDataBindingAdapter.scrollTo(this.bannerImgList, BannerScrollToPosGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            TextViewBindingAdapter.setText(this.bannerSubtitle, BannerSubtitleGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            this.bannerSubtitle.setTextColor(BannerSubtitleColorUnboxed);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            TextViewBindingAdapter.setTextSize(this.bannerSubtitle, BannerSubtitleTextSizeUnboxed);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            TextViewBindingAdapter.setText(this.bannerTitle, BannerTitleGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.bannerTitle.setTextColor(BannerTitleColorUnboxed);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            TextViewBindingAdapter.setTextSize(this.bannerTitle, BannerTitleTextSizeUnboxed);
        }
    }

    @NonNull
    public static BannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates widget_banner and creates this binding for its root, attaching
        // the root to the parent when attachToRoot is true.
        return DataBindingUtil.<BannerViewBinding>inflate(inflater, R.layout.widget_banner, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BannerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.widget_banner, null, false), bindingComponent);
    }

    @NonNull
    public static BannerViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BannerViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root of the widget_banner layout carries this tag; any other view, including one
        // with no tag, is rejected before mapBindings casts its views.
        if (!"layout/widget_banner_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BannerViewBinding(bindingComponent, view);
    }
}
