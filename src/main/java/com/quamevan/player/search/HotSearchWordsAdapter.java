/*
 * Binds a list of hot search words into numbered text rows, and colours the numbers of the first
 * four red when isSetColor is set. Each word is HTML-escaped, wrapped in the numbering markup and
 * parsed with Html.fromHtml. A tap on a row calls the listener's onItemClick, setWordToEditext and
 * updateSearchTime in that order, each with the whole data list and the tapped position.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 热门搜索词的适配器；支持用户点击
 */
public class HotSearchWordsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes the owner makes to its list show after
     * notifyDataSetChanged.
     */
    private List<Object> data;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private boolean isSetColor = false;
    private String temp_str;

    public HotSearchWordsAdapter(Context context, List d, boolean isSetColor) {
        this.context = context;
        data = d;
        this.isSetColor = isSetColor;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_hot_words_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A bind for a position past the end of the list leaves the row unchanged.
        if (position >= data.size()) {
            return;
        }
        if (data.get(position) != null) {
            // Positions count from 0, so positions 0 to 3 (items 1. to 4.) get a red number. For
            // example, position 2 holding the word x gives a red "3. " followed by x. A null item
            // yields an empty row.
            if (position <= 3 && isSetColor) {
                // htmlEncode escapes characters such as < and &, so the word appears literally
                // after Html.fromHtml instead of being read as markup.
                temp_str = "<font color='#FF0000'>" + (position + 1) + ". " + "</font>" + TextUtils.htmlEncode(data.get(position).toString());
            } else {
                temp_str = (position + 1) + ". " + TextUtils.htmlEncode(data.get(position).toString());
            }
        } else {
            temp_str = "";
        }
        ((ItemViewHolder) holder).tv.setText(Html.fromHtml(temp_str));
        temp_str = "";


        // Click handlers are attached only if a listener exists at bind time. Rows bound before a
        // listener was set keep no handler until they are bound again.
        if (onItemClickListener != null) {
            ((ItemViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens, not from the
                    // bound position, so it follows rows that have moved since binding.
                    int position1 = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(((ItemViewHolder) holder).tv, data, position1);
                    //设置搜索词框中搜索词
                    onItemClickListener.setWordToEditext(data, holder.getAdapterPosition());
                    //更新搜索热度
                    onItemClickListener.updateSearchTime(data, holder.getAdapterPosition());
                }
            });
            ((ItemViewHolder) holder).tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_item_recyclerview_hot_words);
        }
    }


    public interface OnItemClickListener {
        void setWordToEditext(List data, int position);

        void onItemClick(View view, List data, int position);

        void onItemLongClick(View view, int position);

        void updateSearchTime(List data, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
