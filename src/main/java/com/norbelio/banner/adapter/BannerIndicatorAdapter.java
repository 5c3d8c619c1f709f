/*
 * Reads the item list of the Banner it shares with BannerView, holding no list of its own. After
 * BannerView sets a new list it calls notifyDataSetChanged, and each dot is rebound to the item at
 * its index.
 */
package com.norbelio.banner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norbelio.banner.databinding.BannerIndicatorBinding;
import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

import java.util.List;

/**
 * One indicator dot per real banner item; each dot shows its item's isSelected.
 */
public class BannerIndicatorAdapter extends RecyclerView.Adapter<BannerIndicatorAdapter.IndicatorHolder> {
    private Banner banner;

    public BannerIndicatorAdapter(Banner banner) {
        this.banner = banner;
    }

    @Override
    public IndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndicatorHolder(BannerIndicatorBinding.inflate(LayoutInflater.from(parent.getContext())));
    }

    @Override
    public void onBindViewHolder(IndicatorHolder holder, int position) {
        // Only called for positions below getItemCount, so the list is non-null here.
        holder.binding.setItem(banner.items.get().get(position));
    }

    @Override
    public int getItemCount() {
        List<BannerItem> items = banner.items.get();
        // A Banner with no list yet shows no dots rather than failing.
        return items == null ? 0 : items.size();
    }

    static class IndicatorHolder extends RecyclerView.ViewHolder {
        private BannerIndicatorBinding binding;

        IndicatorHolder(BannerIndicatorBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
