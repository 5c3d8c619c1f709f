/*
 * Backs a single-choice RecyclerView grid in which each item is a radio button labelled from a
 * string, a Category, a Region or a Float score. Each bind re-detects the item type from the
 * list's second element and labels the button to match. The button is checked only when its
 * position equals the stored selection. setSelectItem changes that selection, and clicks and long
 * clicks go to the OnItemClickListener with the position read when the event fires.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quamevan.player.search.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.List;

public class SearchByWordsRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SearchByWordsRecyclerViewAdapter";
    private Context context;
    private List data;
    /**
     * These flags are only ever set to true and never cleared, so if the second element changes
     * type, more than one can end up set; onBindViewHolder then checks category first, then
     * region, then score.
     */
    private boolean DATA_TYPE_STRING = false;
    private boolean DATA_TYPE_CATEGORY = false;
    private boolean DATA_TYPE_REGION = false;
    private boolean DATA_TYPE_SCORE = false;
    /**
     * Defaults to 0, so the first item shows as checked until setSelectItem is called.
     */
    private int  clickPosition = 0;//点击的位置

    private OnItemClickListener onItemClickListener;

    public SearchByWordsRecyclerViewAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Looks only at element 1; with fewer than two items, or an unlisted type, no flag is set and
     * rows fall back to toString.
     */
    private void getTypeForData(List list) {
        if (list != null && list.size() > 1) {
            Object object = list.get(1);
            if (object instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (object instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (object instanceof Region) {
                DATA_TYPE_REGION = true;
            } else if (object instanceof Float){
                DATA_TYPE_SCORE = true;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only stores the index; rows already bound keep their checked state until they are rebound,
     * for example after notifyDataSetChanged.
     */
    public void setSelectItem(int position){
        clickPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View parentView = LayoutInflater.from(context).inflate(R.layout.item_search_keywordshow_layout, parent, false);
        return new ItemViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs on every bind, so a list too short to type at construction gets a type once it has
        // a second element.
        getTypeForData(data);
        if (holder instanceof ItemViewHolder) {
            if (DATA_TYPE_CATEGORY) {
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Category) {
                    ((ItemViewHolder) holder).radioButton.setText(((Category) data.get(position)).getName());
                }
            } else if (DATA_TYPE_REGION) {
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Region) {
                    ((ItemViewHolder) holder).radioButton.setText(((Region) data.get(position)).getName());
                }
            }else if (DATA_TYPE_SCORE){//评分
                // Float scores and String entries are both labelled with toString; for example,
                // 8.5f shows as "8.5".
                if (data.get(position) instanceof String){
                    ((ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
                }else if (data.get(position) instanceof Float){
                    ((ItemViewHolder)holder).radioButton.setText(data.get(position).toString());
                }
            }else{
                ((ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
            }

            // Both branches are needed, because a recycled button keeps its old checked state
            // unless it is reset here.
            if (position == clickPosition){
                ((ItemViewHolder)holder).radioButton.setChecked(true);
            }else{
                ((ItemViewHolder)holder).radioButton.setChecked(false);
            }

            ((ItemViewHolder) holder).radioButton.setTag(position);

            if (onItemClickListener != null) {
                ((ItemViewHolder) holder).radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time so the position stays correct after items move.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemViewHolder) holder).radioButton, pos);
                    }
                });

                ((ItemViewHolder) holder).radioButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemLongClick(((ItemViewHolder) holder).radioButton, pos);
                        // Returning false after notifying leaves the long press unconsumed.
                        return false;
                    }
                });
            }

        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.tv_item_gridview);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);

    }
}
