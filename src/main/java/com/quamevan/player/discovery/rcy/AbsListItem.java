/*
 * Wraps one data object as a ListItem with a view type that can change; getItemData returns the
 * same object as getData.
 */
package com.quamevan.player.discovery.rcy;

/**
 * A list row holding one data object and its view type.
 */
public class AbsListItem<T> implements ListItem {
    private T data;
    private int viewType;

    public AbsListItem(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public Object getItemData() {
        return data;
    }

    @Override
    public int getLayoutId() {
        // Always 0 here, so these rows never name their own layout.
        return 0;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
