/*
 * Holds the views of one update-list row for a RecyclerView, looking each one up by id once in the
 * constructor so that binding code can set name, source and stage text directly.
 */
package com.quamevan.player.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;

public class ItemReqResViewHolder extends RecyclerView.ViewHolder {
    //片名
    TextView itemName;

    //来源
    TextView itemSource;

    //已更新多少个
    TextView itemUpdateStage;
    /**
     * The row container is found by id inside the item view rather than being the item view
     * itself.
     */
    ViewGroup view;

    public ItemReqResViewHolder(View v) {
        super(v);
        itemName        = (TextView) v.findViewById(R.id.item_update_film_name);
        itemSource      = (TextView) v.findViewById(R.id.item_update_source);
        itemUpdateStage = (TextView) v.findViewById(R.id.item_update_stage_info);
        view            = (ViewGroup) v.findViewById(R.id.req_item_view);
    }
}
