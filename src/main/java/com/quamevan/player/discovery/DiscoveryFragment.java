/*
 * Builds the discovery home screen as a vertical list: a ListAdapter joins DiscoverProvider's data
 * with DiscoveryPresenter's views. The provider gets two new view pools wrapped in weak
 * references, and the presenter gets a third pool. While the list drags or settles, a scroll
 * listener pauses Glide requests and turns provider scrolling off, and it restores both once the
 * list is idle. A divider decoration adds wider gaps at the first items and at the end. The
 * toolbar presenter's download receiver is registered when the view is created and unregistered
 * when it is destroyed. reloadIfInErrState rebuilds, reloads or redraws depending on how far
 * loading got.
 */
package com.quamevan.player.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app.HomeToolbarPresenter;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.discovery.presenter.discovery.DiscoveryPresenter;
import com.quamevan.player.discovery.provider.DiscoverProvider;
import com.quamevan.player.discovery.rcy.ListAdapter;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

@SuppressWarnings("unchecked")
public class DiscoveryFragment extends BaseFragment {

    private ListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * With this false, only position 0 gets the wider top gap in init, and the adapter is told
     * there is no header.
     */
    private boolean enableHeader = false;

    /**
     * Passed to enableHeaderFooter to turn the list footer on.
     */
    private boolean enableFooter = true;
    /**
     * Set on drag or settle and checked on idle, so resumeRequests runs only after a matching
     * pause; an idle event with no scroll before it does nothing.
     */
    private boolean sIsScrolling = false;
    HomeToolbarPresenter homeToolbarPresenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeToolbarPresenter = new HomeToolbarPresenter(view);
        // Paired with unregisterDownloadReceiver in onDestroyView; both go through the presenter
        // created on the line above.
        homeToolbarPresenter.registerDownloadReceiver();
        init(view);
    }

    public void init(View view) {
        final RecyclerView discoveryRecyclerView = initViewById(R.id.discovery_groups, view);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        discoveryRecyclerView.setLayoutManager(layoutManager);
        final DiscoverProvider provider = new DiscoverProvider();
        provider.setPerfectViewPool(new WeakReference<RecyclerView.RecycledViewPool>(new RecyclerView.RecycledViewPool()));
        provider.setTitledViewPool(new WeakReference<RecyclerView.RecycledViewPool>(new RecyclerView.RecycledViewPool()));
        DiscoveryPresenter presenter = new DiscoveryPresenter(discoveryRecyclerView, new RecyclerView.RecycledViewPool());
        discoveryRecyclerView.setNestedScrollingEnabled(true);
        discoveryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING and DRAGGING fall through to the same branch, so a fling keeps image
                // loading paused until the list fully stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        sIsScrolling = true;
                        Glide.with(getContext()).pauseRequests();
                        provider.setScrollEnable(false);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (sIsScrolling) {
                            Glide.with(getContext()).resumeRequests();
                            provider.setScrollEnable(true);
                        }
                        sIsScrolling = false;
                        break;
                }
            }
        });
        // The dimension is cast to int, which drops any fractional pixels.
        int albumDividerHeight = (int) DimensUtil.getDimen(R.dimen.album_divider);
        int dividerColor = ColorUtil.getColor(R.color.album_divider);
        XItemDecoration decoration = new XItemDecoration(RecyclerView.VERTICAL, 0, albumDividerHeight, 0, 0, dividerColor);
        //增加头尾的分隔
        if (enableHeader) {
            // A header occupies position 0 here, so positions 0 and 1 both get the
            // ranking_group_divider gap; without a header, only position 0 needs it.
            decoration.addSpecialItem(new XItemDecoration.SpecialItem(0, 0, 0, (int) DimensUtil.getDimen(R.dimen.ranking_group_divider), 0), 0);
            decoration.addSpecialItem(new XItemDecoration.SpecialItem(0, 0, 0, (int) DimensUtil.getDimen(R.dimen.ranking_group_divider), 0), 1);
        } else {
            decoration.addSpecialItem(new XItemDecoration.SpecialItem(0, 0, 0, (int) DimensUtil.getDimen(R.dimen.ranking_group_divider), 0), 0);
        }
        // Gives the last item the same ranking_group_divider gap so the list ends with matching
        // spacing.
        decoration.setEndSpecialItem(new XItemDecoration.SpecialItem(0, 0, 0, (int) DimensUtil.getDimen(R.dimen.ranking_group_divider), 0));
        discoveryRecyclerView.addItemDecoration(decoration);
        adapter = new ListAdapter(provider, presenter);
        adapter.enableHeaderFooter(discoveryRecyclerView, enableHeader, enableFooter, 6, false);
        // Starts loading data only after decoration, header/footer setup and the adapter are all
        // in place.
        adapter.reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        homeToolbarPresenter.unregisterDownloadReceiver();
        Glide.get(getContext()).clearMemory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    /**
     * Handles three cases. If no adapter exists yet and the view is present, it runs the full
     * init. If the adapter has zero items, it reloads. If the adapter has items but the last
     * visible position is 0 or -1 (for example -1 when no child has been laid out), it redraws
     * with notifyDataSetChanged. If there is no adapter and no view, it does nothing.
     */
    public void reloadIfInErrState() {

        if (adapter == null && getView() != null) {
            init(getView());
        } else if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                adapter.reload();
            } else if (adapter.getItemCount() > 0) {
                if (layoutManager != null) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (last <= 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }
}
