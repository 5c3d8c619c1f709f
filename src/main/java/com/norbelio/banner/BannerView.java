/*
 * Runs an endless, auto-advancing image banner whose one Banner object drives both lists. The
 * constructor adds the resolver's binding and sets default title styling. It then wires a
 * horizontal snapping image list and an indicator list to two adapters that read that same Banner.
 * Every page change goes through showPage, which stores the endless position in scrollToPos, marks
 * the matching real item selected and copies its title and subtitle. A main-thread handler reposts
 * nextPage every PAGE_INTERVAL; a drag stops it and settling on a page restarts it. Until setItems
 * gives a non-empty list, showPage does nothing.
 */
package com.norbelio.banner;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norbelio.banner.adapter.BannerImageAdapter;
import com.norbelio.banner.adapter.BannerIndicatorAdapter;
import com.norbelio.banner.databinding.BannerViewBinding;
import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

import java.util.List;

/**
 * An endless, self-paging banner: the image list pages through its items every PAGE_INTERVAL ms
 * (and by swipe), the indicator and title follow the page shown. Its layout comes from a
 * BannerLayoutResolver, by default widget_banner. Configure it through the builder that setItems
 * returns.
 */
public class BannerView extends FrameLayout {
    public static final long PAGE_INTERVAL = 3000;

    /**
     * Single state object shared by both adapters, the builder and the layout binding; being
     * final, all of them keep seeing the same instance.
     */
    private final Banner banner = new Banner();
    private final BannerImageAdapter imageAdapter = new BannerImageAdapter(banner);
    private final BannerIndicatorAdapter indicatorAdapter = new BannerIndicatorAdapter(banner);
    /**
     * Posts to the main looper so nextPage and showPage run on the UI thread whichever thread
     * built the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run moves one endless position forward and reposts itself, so one post keeps paging
     * until removeCallbacks cancels it; scrollToPos 498 becomes 499, then 500.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            showPage(banner.scrollToPos.get() + 1);
            handler.postDelayed(this, PAGE_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, new DefaultLayoutResolver(context));
    }

    public BannerView(Context context, BannerLayoutResolver resolver) {
        this(context, null, resolver);
    }

    /**
     * All public constructors end here; attrs only reach FrameLayout, and the layout always comes
     * from the resolver.
     */
    private BannerView(Context context, AttributeSet attrs, BannerLayoutResolver resolver) {
        super(context, attrs);
        // The root is added before any findViewById below, since the list ids are looked up under
        // this view.
        ViewDataBinding binding = resolver.getBannerRootView();
        addView(binding.getRoot());
        Resources res = getResources();
        // Default styling is written into the Banner before the resolver hands it to the binding;
        // the builder from setItems can overwrite it later.
        banner.titleColor.set(Color.WHITE);
        banner.subtitleColor.set(Color.WHITE);
        banner.titleTextSize.set(res.getDimension(R.dimen.banner_title_text_size));
        banner.subtitleTextSize.set(res.getDimension(R.dimen.banner_subtitle_text_size));
        resolver.setBanner(banner, binding);

        RecyclerView imageList = findViewById(resolver.getImageListId());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        imageList.setLayoutManager(layoutManager);
        // The snap helper makes a swipe settle on exactly one page, which the IDLE branch below
        // reads back through findSnapView.
        snapHelper.attachToRecyclerView(imageList);
        imageList.setAdapter(imageAdapter);
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A swipe holds the paging; the page it settles on is shown and paging resumes.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(nextPage);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View page = snapHelper.findSnapView(layoutManager);
                    // With no snapped page, paging stays stopped until the next settle, setItems
                    // or reattach.
                    if (page != null) {
                        showPage(recyclerView.getChildAdapterPosition(page));
                        startPaging();
                    }
                }
            }
        });

        RecyclerView indicatorList = findViewById(resolver.getIndicatorListId());
        indicatorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        indicatorList.setAdapter(indicatorAdapter);
    }

    /**
     * Shows the items from the first one, starts paging, and returns the builder of this banner.
     */
    public BannerViewBuilder setItems(List<BannerItem> items) {
        banner.items.set(items);
        imageAdapter.notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();
        // The first page sits in the middle of the endless list, so it can be swiped both ways.
        int count = BannerUtil.getEndlessItemCount(banner);
        // The middle is rounded down to a multiple of the item count, as (count / 2) % size
        // because / and % bind left to right. With 1000 endless positions and 3 items, that is 500
        // - 500 % 3 = 498. A count of 1 or less starts at 0.
        showPage(count > 1 ? count / 2 - count / 2 % items.size() : 0);
        startPaging();
        return new BannerViewBuilder(banner, this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        imageAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The position is an endless-list index; getRealPosition maps it to an item index, and only
     * that item gets isSelected true, so one dot is marked.
     */
    private void showPage(int position) {
        List<BannerItem> items = banner.items.get();
        if (items == null || items.isEmpty()) {
            return;
        }
        banner.scrollToPos.set(position);
        int current = BannerUtil.getRealPosition(banner, position);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isSelected.set(i == current);
        }
        banner.title.set(items.get(current).title.get());
        banner.subtitle.set(items.get(current).subtitle.get());
    }

    private void startPaging() {
        // Removing first keeps at most one nextPage pending, so repeated calls from setItems,
        // attach and each settled swipe never speed up paging.
        handler.removeCallbacks(nextPage);
        // With one position or none there is nothing to page to, so nothing is posted.
        if (BannerUtil.getEndlessItemCount(banner) > 1) {
            handler.postDelayed(nextPage, PAGE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPaging();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending run so the handler stops paging a detached view; onAttachedToWindow
        // restarts it.
        handler.removeCallbacks(nextPage);
    }

    /**
     * widget_banner, bound through BannerViewBinding.
     */
    private static class DefaultLayoutResolver implements BannerLayoutResolver {
        private final BannerViewBinding binding;

        DefaultLayoutResolver(Context context) {
            // Inflated without a parent; BannerView adds the root itself in its constructor.
            binding = BannerViewBinding.inflate(LayoutInflater.from(context));
        }

        @Override
        public ViewDataBinding getBannerRootView() {
            return binding;
        }

        @Override
        public int getImageListId() {
            return R.id.banner_img_list;
        }

        @Override
        public int getIndicatorListId() {
            return R.id.banner_indicator;
        }

        /**
         * The cast holds because BannerView passes back the same binding that getBannerRootView
         * returned.
         */
        @Override
        public void setBanner(Banner banner, ViewDataBinding bannerBind) {
            ((BannerViewBinding) bannerBind).setBanner(banner);
        }
    }
}
