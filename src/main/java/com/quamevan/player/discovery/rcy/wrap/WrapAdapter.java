/*
 * Shifts every list position by the header count: view types, bindings and the ListAdapter's
 * change notices all pass through that offset. The header and footer use one shared layout and are
 * rebound by notifyStateChanged whenever a load starts or ends. Binding the footer while more
 * pages remain posts a loadMore, so scrolling to the end pulls in the next page.
 */
package com.quamevan.player.discovery.rcy.wrap;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.discovery.rcy.ListAdapter;

/**
 * Shows a ListAdapter's rows between an optional header, which shows progress while the first page
 * loads, and an optional footer, which asks for the next page when it comes into view and then
 * tells "loading" or, with showNoMore, the end of the list.
 */
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values taken from the bottom of the int range; the list's own view types must not use them.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private final ListAdapter listAdapter;
    private final int headerCount;
    private final boolean footer;
    private final boolean showNoMore;

    public WrapAdapter(ListAdapter listAdapter, boolean header, boolean footer, boolean showNoMore) {
        this.listAdapter = listAdapter;
        this.headerCount = header ? 1 : 0;
        this.footer = footer;
        this.showNoMore = showNoMore;
        // Forwards each list change, shifted by the header: with a header, rows inserted at 5
        // appear at 6.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount, itemCount);
            }
        });
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Rebinds the header and footer after the list starts or ends a load.
     */
    public void notifyStateChanged() {
        if (headerCount > 0) {
            notifyItemChanged(0);
        }
        if (footer) {
            // The footer is always the last position.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return headerCount + listAdapter.getItemCount() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return TYPE_HEADER;
        }
        if (footer && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return listAdapter.getItemViewType(position - headerCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rec_foot, parent, false)) {
            };
        }
        return listAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            // The header shows progress only during a load while the list is empty, so a reload
            // with rows still shown leaves it blank.
            showState(holder.itemView, listAdapter.isLoading() && listAdapter.getItemCount() == 0, false);
        } else if (viewType == TYPE_FOOTER) {
            boolean more = listAdapter.hasMore();
            // The footer shows loading while rows exist and more may come; once the last page was
            // short and showNoMore is set, it shows the end message instead.
            showState(holder.itemView, listAdapter.getItemCount() > 0 && (more || listAdapter.isLoading()), showNoMore && !more && listAdapter.getItemCount() > 0);
            if (more) {
                // Posting keeps loadMore, and the notifyStateChanged it calls, out of the bind
                // pass; loadMore itself does nothing while a load is running.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.loadMore();
                    }
                });
            }
        } else {
            // Rows of the list are bound at their position minus the header.
            listAdapter.onBindViewHolder((ItemViewHolder) holder, position - headerCount);
        }
    }

    private void showState(View view, boolean loading, boolean end) {
        TextView msg = view.findViewById(R.id.load_more_msg);
        view.findViewById(R.id.progressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
        msg.setVisibility(loading || end ? View.VISIBLE : View.GONE);
        // The text is set even when the message is hidden.
        msg.setText(loading ? R.string.loading : R.string.to_the_end);
    }
}
