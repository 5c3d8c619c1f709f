package com.quamevan.player.discovery.rcy.wrap;

/**
 * The list row of the wrapped lists (the short-video timeline): the same row as rcy.AbsListItem.
 */
public class AbsListItem<T> extends com.quamevan.player.discovery.rcy.AbsListItem<T> {
    public AbsListItem(T data, int viewType) {
        super(data, viewType);
    }
}
