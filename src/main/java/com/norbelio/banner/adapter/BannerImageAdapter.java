/*
 * Feeds banner images into a RecyclerView: each holder inflates the image item layout, and binding
 * copies the shared Banner's item, image loader, scale type, cut type and radius into that
 * holder's BannerImageBinding. The item count and each position's list index both come from
 * BannerUtil, so adapter positions are mapped back into banner.items before any lookup. A click
 * goes from the holder to this adapter, which the holder received as its listener, and then to the
 * listener set through setOnItemClickListener.
 */
package com.norbelio.banner.adapter;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelio.banner.BannerUtil;
import com.norbelio.banner.OnItemClickListener;
import com.norbelio.banner.R;
import com.norbelio.banner.databinding.BannerImageBinding;
import com.norbelio.banner.model.Banner;
import com.norbelio.banner.model.BannerItem;

public class BannerImageAdapter extends RecyclerView.Adapter<BannerImageAdapter.ImageHolder>
        implements OnItemClickListener {
    private Banner banner;
    private OnItemClickListener onItemClickListener;

    public BannerImageAdapter(@NonNull Banner banner) {
        this.banner = banner;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BannerImageBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.widget_banner_img_item, parent, false);
        // The adapter, not the outer listener, is handed to the holder, so a listener set later
        // still reaches holders created before it because forwarding reads the field at click
        // time.
        return new ImageHolder(this, banner, binding.getRoot(), binding);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // With no item list or an empty one, nothing is bound and the holder keeps whatever values
        // it showed before.
        if (holder != null && banner != null && banner.items.get() != null && banner.items.get().size() > 0) {
            // getItemCount comes from BannerUtil rather than the list size, so the adapter
            // position is mapped to a list index before the lookup.
            BannerItem item =
                    banner.items.get().get(BannerUtil.getRealPosition(banner, position));
            holder.binding.setItem(item);
            holder.binding.setImageLoader(banner.getImageLoader());
            holder.binding.setScaleType(banner.getScaleType());
            holder.binding.setCutType(banner.getImageCutType());
            holder.binding.setRadius(banner.getRadius());
        }
    }

    @Override
    public int getItemCount() {
        return BannerUtil.getEndlessItemCount(banner);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BannerImageBinding binding;
        private OnItemClickListener onItemClickListener;
        private Banner banner;

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder's position is unknown,
            // such as during a pending layout update, and the check below drops such clicks.
            int position = getAdapterPosition();
            if (onItemClickListener != null && position >= 0) {
                int currentItem = BannerUtil.getRealPosition(banner, position);
                BannerItem item = banner.items.get().get(currentItem);
                // The listener receives the mapped list index, not the adapter position.
                onItemClickListener.onItemClick(currentItem, item);
            }
        }

        private ImageHolder(OnItemClickListener onItemClickListener,
                            Banner banner, View root, BannerImageBinding binding) {
            super(root);
            this.binding = binding;
            this.banner = banner;
            this.onItemClickListener = onItemClickListener;

            root.setOnClickListener(this);
        }

        private ImageHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onItemClick(int position, BannerItem item) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
