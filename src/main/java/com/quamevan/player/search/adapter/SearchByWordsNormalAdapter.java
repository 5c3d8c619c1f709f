/*
 * Feeds a RecyclerView grid of keyword items whose entries may be strings, Category beans or
 * Region beans, with an optional delete button per item. The constructors fix the item type once
 * by checking the second element. onBindViewHolder uses that flag to decide how to get each row's
 * text, and getSpanSize maps string length to a span count from 1 to 3. The setItemLeftIcon flag
 * decides both the inflated layout and the holder class, and binding branches on the holder class.
 * Item taps and delete taps go to the OnItemClickListener with the position looked up at tap time.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.search.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.List;

public class SearchByWordsNormalAdapter extends RecyclerView.Adapter {
    private Context context;
    private List data;
    /**
     * After construction at most one of the three flags is set. If the second element is none of
     * the three types, all stay false and rows get no text.
     */
    private boolean DATA_TYPE_STRING = false;
    private boolean DATA_TYPE_CATEGORY = false;
    private boolean DATA_TYPE_REGION = false;
    private OnItemClickListener onItemClickListener;
    /**
     * True picks the plain layout and ItemViewHolder; false picks the layout with a delete button
     * and ItemWithDeleteViewHolder.
     */
    boolean setItemLeftIcon = true;

    public SearchByWordsNormalAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
        // Element 1, not element 0, decides the type; a null list or one with fewer than two
        // elements counts as strings.
        if (data != null && data.size() > 1) {
            if (data.get(1) instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (data.get(1) instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (data.get(1) instanceof Region) {
                DATA_TYPE_REGION = true;
            }
        } else {
            DATA_TYPE_STRING = true;
        }
    }

    /**
     * Same type detection as the two-argument constructor, plus the caller's choice of layout.
     */
    public SearchByWordsNormalAdapter(Context context, List data, Boolean setItemLeftIcon) {
        this.context = context;
        this.data = data;
        this.setItemLeftIcon = setItemLeftIcon;
        if (data != null && data.size() > 1) {
            if (data.get(1) instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (data.get(1) instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (data.get(1) instanceof Region) {
                DATA_TYPE_REGION = true;
            }
        } else {
            DATA_TYPE_STRING = true;
        }
    }

    /**
     * For string data, an item of 7 or more characters returns 3, one of 3 to 6 characters returns
     * 2, and a shorter one returns 1; for example, "Comedy" (6) returns 2. A position past the end
     * or a null item counts as empty and returns 1, and non-string data always returns 1.
     */
    public int getSpanSize(int position) {
        if (DATA_TYPE_STRING) {
            int spanSize = 0;
            String item = "";

            if (data.size() > position && data.get(position) != null) {
                item = data.get(position).toString();
            }

            if (item.length() >= 7) {
                spanSize = 3;
            } else if (item.length() >= 3 && item.length() < 7) {
                spanSize = 2;
            } else {
                spanSize = 1;
            }
            return spanSize;
        }
        return 1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the one layout chosen by setItemLeftIcon.
        View parentView = LayoutInflater.from(context).inflate(setItemLeftIcon ? R.layout.item_search_keywords_show_normal_layout :R.layout.item_search_keywords_show_normal_with_delete_layout, parent, false);
        return setItemLeftIcon ? new ItemViewHolder(parentView):new ItemWithDeleteViewHolder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            if (DATA_TYPE_STRING) {
                final String keywords = data.get(position).toString();
                ((ItemViewHolder) holder).tv.setText(keywords);
            } else if (DATA_TYPE_CATEGORY) {
                // String entries are shown as they are even in category mode, so a category list
                // may mix plain labels with Category beans.
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).tv.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Category) {
                    ((ItemViewHolder) holder).tv.setText(((Category) data.get(position)).getName());
                }
            } else if (DATA_TYPE_REGION) {
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).tv.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Region) {
                    ((ItemViewHolder) holder).tv.setText(((Region) data.get(position)).getName());
                }
            }

            // Click handlers are attached only when a listener is set at bind time; setting one
            // later affects only rows bound afterwards.
            if (onItemClickListener != null) {
                ((ItemViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it stays correct after items move
                        // without a rebind.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemViewHolder) holder).tv, pos);
                    }
                });

                ((ItemViewHolder) holder).tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns false without calling onItemLongClick, so a long press is left
                        // unconsumed.
                        return false;
                    }
                });
            }

        }else if (holder instanceof ItemWithDeleteViewHolder){
            // Only string data gets text in the delete layout; Category or Region items leave the
            // text unset.
            if (DATA_TYPE_STRING) {
                final String keywords = data.get(position).toString();
                ((ItemWithDeleteViewHolder)holder).tv.setText(keywords);
            }

            if (onItemClickListener != null) {
                ((ItemWithDeleteViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemWithDeleteViewHolder)holder).tv, pos);
                    }
                });

                ((ItemWithDeleteViewHolder)holder).tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }

            ((ItemWithDeleteViewHolder)holder).ic_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler is attached even without a listener, so the null check happens
                    // at tap time.
                    if (onItemClickListener == null) {
                        return;
                    }
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemDeleteClick(v, pos);
                }
            });

        }
    }

    class ItemWithDeleteViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageButton ic_delete;

        public ItemWithDeleteViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_item_gridview);
            ic_delete = (ImageButton) itemView.findViewById(R.id.ic_delete);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_item_gridview);
        }
    }

    /**
     * onItemDeleteClick fires only from the delete button of the delete layout.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
        void onItemDeleteClick(View view, int position);
    }
}
