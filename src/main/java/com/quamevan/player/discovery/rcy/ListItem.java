package com.quamevan.player.discovery.rcy;

/**
 * One row of a ListAdapter: the data it shows, a layout of its own (0: the presenter picks one by
 * view type) and its view type.
 */
public interface ListItem {
    Object getItemData();

    int getLayoutId();

    int getViewType();
}
