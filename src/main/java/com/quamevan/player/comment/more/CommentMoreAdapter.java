/*
 * Adapter that shows comment rows plus one trailing footer row reporting loading or end of list.
 * Positions 0 to n-1 map to items and position n is the footer, which exists only while items is
 * non-empty, so an empty list shows nothing at all. Avatars load through GlideUtils with a tag
 * check against recycled views. The list manager fills it through clear, addAll and
 * setHasMoreData, then calls notifyDataSetChanged. The footer text is chosen from hasMoreData when
 * the footer is bound.
 */
package com.quamevan.player.comment.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.comment.CommentInfoBean;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.widget.CircleImageView;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.quamevan.player.play.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentMoreAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private List<CommentInfoBean> items = new ArrayList<CommentInfoBean>();
    /**
     * Starts true, so a footer bound before the first result shows the loading text.
     */
    private boolean hasMoreData = true;
    private FootViewHolder footViewHolder;
    private Context context;

    public CommentMoreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 items the count is 4 and position 3 is
        // the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment_layout, parent, false);
            return new CommentViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_rec_foot, parent, false);
            // Only the most recently created or bound footer holder is kept. loadingUI and noMoreDataUI
            // update that one.
            footViewHolder = new FootViewHolder(itemView);
            return footViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentInfoBean itemBean = items.get(position);
            final CommentViewHolder commentViewHolder = (CommentViewHolder)holder;
            final WeakReference<CircleImageView> imageRef = new WeakReference<>(commentViewHolder.img_head_comment);
            final String imageUrl = itemBean.avatar_url;
            // The placeholder and tag are set first, so a recycled view does not keep the previous
            // comment's avatar. The tag records the URL this bind wants.
            imageRef.get().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_head_place_holder));
            imageRef.get().setTag(imageUrl);
            GlideUtils.load(context, imageUrl, new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, final Transition<? super Drawable> transition) {
                    // The drawable is applied only if the view still carries this URL. If the
                    // holder was rebound to another comment, the late result is dropped.
                    if (imageRef.get() != null
                            && imageRef.get().getTag() != null
                            && imageRef.get().getTag().equals(imageUrl)) {
                        imageRef.get().setImageDrawable(drawable);
                    }
                }
            }, ContextCompat.getDrawable(context, R.drawable.ic_head_place_holder));
            // Text fields read the same item as the avatar; only items bound to CommentViewHolder
            // come here, never the footer position.
            commentViewHolder.tv_commentator.setText(items.get(position).commentator);
            commentViewHolder.tv_create_time.setText(items.get(position).create_time);
            commentViewHolder.tv_comment.setText(items.get(position).comment);
        } else if (holder instanceof FootViewHolder) {
            // Rebinding the footer also updates the kept reference, so loadingUI and noMoreDataUI
            // act on the holder now on screen.
            footViewHolder = (FootViewHolder) holder;
            if (hasMoreData) {
                loadingUI();
            } else {
                noMoreDataUI();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Item count plus one for the footer; 0 when there are no items.
        return items == null || items.size() == 0 ? 0 : items.size() + 1;
    }

    public void clear() {
        // clear and addAll both lock the adapter, so the two cannot interleave with each other.
        synchronized (this) {
            items.clear();
        }
    }

    public void addAll(List<CommentInfoBean> list) {
        synchronized (this) {
            items.addAll(list);
        }
    }

    /**
     * Takes effect the next time the footer is bound, as after notifyDataSetChanged.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void loadingUI() {
        // Does nothing until a footer holder has been created.
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            footViewHolder.textView.setText(TextUtil.getString(com.quamevan.player.base.R.string.loading));
        }
    }

    public void noMoreDataUI() {
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.GONE);
            footViewHolder.textView.setText(TextUtil.getString(com.quamevan.player.base.R.string.to_the_end));
        }
    }

    /**
     * Row holder whose views are looked up once from item_comment_layout.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_head_comment;
        TextView tv_commentator;
        TextView tv_create_time;
        ExpandableTextViewComment tv_comment;
        private CommentViewHolder(View itemView) {
            super(itemView);
            img_head_comment = (CircleImageView) itemView.findViewById(R.id.img_head_comment);
            tv_commentator = (TextView) itemView.findViewById(R.id.tv_commentator);
            tv_create_time = (TextView) itemView.findViewById(R.id.tv_create_time);
            tv_comment = (ExpandableTextViewComment) itemView.findViewById(R.id.tv_comment);
        }
    }
    /**
     * Footer holder whose progress bar and message come from item_home_rec_foot.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;
        private FootViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(com.quamevan.player.base.R.id.progressBar);
            textView = (TextView) itemView.findViewById(com.quamevan.player.base.R.id.load_more_msg);
        }
    }
}
