/*
 * Data-binding adapters that set up a RecyclerView from layout attributes. displayRcy installs a
 * layout manager, an optional shared view pool and decoration, and a new ListAdapter built from
 * the provider and item presenter, then fills the list from the provider's cache or by reloading.
 * setScrollEnable switches scrolling on or off for the nested layout managers that displayRcy
 * creates, and does nothing while no layout manager is attached.
 */
package com.quamevan.player.discovery.presenter;

import android.databinding.BindingAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.discovery.provider.AlbumProvider;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ListAdapter;
import com.quamevan.player.discovery.rcy.ListDataProvider;

public class DiscoveryBindingAdapter {
    /**
     * Because requireAll is false, any subset of these attributes triggers the call, and unbound
     * ones arrive as null. That is why the numeric parameters are boxed Integers and every one is
     * null-checked.
     */
    @BindingAdapter(value = { "presenter", "provider", "decoration", "orientation", "spanSize", "limit", "viewPool" }, requireAll = false)
    public static void displayRcy(final RecyclerView rcy,
                                  ItemPresenter itemPresenter,
                                  ListDataProvider provider,
                                  XItemDecoration itemDecoration,
                                  Integer orientation,
                                  Integer spanSize,
                                  Integer limit,
                                  RecyclerView.RecycledViewPool recyclerViewPool) {
        // No adapter can be built without both a provider and a presenter, so the view is left
        // unchanged.
        if (provider == null || itemPresenter == null) {
            return;
        }

        // Only album providers carry a discover group; for any other provider it stays null, which
        // disables the early return below.
        Long discoverGroup = null;
        if (provider instanceof AlbumProvider) {
            discoverGroup = ((AlbumProvider) provider).getDiscoverGroup();
        }
        if (recyclerViewPool != null) {
            rcy.setRecycledViewPool(recyclerViewPool);
        }
        // A layout manager is created only on the first bind, so later changes to spanSize or
        // orientation have no effect. For example, spanSize 3 gives a three-column grid, while
        // null, 0 or 1 gives a linear list.
        if (rcy.getLayoutManager() == null) {
            RecyclerView.LayoutManager layoutManager;
            if (spanSize != null && spanSize > 1) {
                NestedGridLayoutManager gridManager = new NestedGridLayoutManager(rcy.getContext(), spanSize);
                gridManager.setAutoMeasureEnabled(true);
                layoutManager = gridManager;
            } else {
                layoutManager = new NestedLinearLayoutManager(rcy.getContext());
            }
            // The cast holds in both branches because the grid manager is also a
            // LinearLayoutManager.
            if (orientation != null) {
                ((LinearLayoutManager) layoutManager).setOrientation(orientation);
            }
            rcy.setLayoutManager(layoutManager);
        }
        // Releases the outgoing adapter's resources before it is replaced.
        if (rcy.getAdapter() instanceof ListAdapter) {
            ((ListAdapter) rcy.getAdapter()).disposeAll();
        }
        ListAdapter adapter = new ListAdapter(provider, itemPresenter);
        rcy.setAdapter(adapter);
        // The decoration is added only while the view has none, so rebinding does not stack the
        // same decoration again.
        if (itemDecoration != null && rcy.getItemDecorationCount() == 0) {
            rcy.addItemDecoration(itemDecoration);
        }
        // Loading is skipped when the view's tag equals the album provider's discover group and
        // the adapter already reports items.
        if (rcy.getAdapter() != null &&
                rcy.getAdapter().getItemCount() > 0 &&
                discoverGroup != null && rcy.getTag() != null &&
                rcy.getTag().equals(discoverGroup)) {
            return;
        }
        if (rcy.getAdapter() != null && rcy.getAdapter() instanceof ListAdapter) {
            ((ListAdapter) rcy.getAdapter()).disposeAll();
        }
        if (rcy.getAdapter() != null && rcy.getAdapter() instanceof ListAdapter) {
            // A non-empty provider cache is shown directly. Otherwise caching is switched on and
            // the adapter reloads from the provider.
            if (provider.getListCache() != null && provider.getListCache().size() > 0) {
                adapter.loadCache(provider, itemPresenter);
            } else {
                adapter.setCacheEnable(true);
                adapter.reload();
            }
        } else {
            adapter.setCacheEnable(true);
            adapter.reload();
        }
    }

    @BindingAdapter(value = { "scrollEnable" })
    public static void setScrollEnable(RecyclerView rcy, Boolean enable) {
        // A null value means the attribute was not bound, so the current scroll setting is kept.
        if (enable == null) {
            return;
        }
        RecyclerView.LayoutManager manager = rcy.getLayoutManager();
        if (manager != null) {
            // Layout managers of any other type are left untouched.
            if (manager instanceof NestedGridLayoutManager) {
                ((NestedGridLayoutManager) manager).setScrollEnable(enable);
            } else if (manager instanceof  NestedLinearLayoutManager) {
                ((NestedLinearLayoutManager) manager).setScrollEnable(enable);
            }
        }
    }
}
