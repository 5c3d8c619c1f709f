/*
 * Wraps a Channel and its list position as a list item, adding an observable selection flag that
 * starts false.
 */
package com.quamevan.player.discovery.live.model;

import android.databinding.ObservableField;

import com.quamevan.player.discovery.rcy.AbsListItem;
import com.quamevan.player.live.Channel;

public class ChannelItem extends AbsListItem<Channel> {
    public ObservableField<Boolean> isSelected = new ObservableField<>(false);
    /**
     * Boxed so it can stay null until setCgId assigns a value.
     */
    private Long cgId = null;

    public ChannelItem(Channel data, int pos) {
        super(data, pos);
    }

    public Long getCgId() {
        return cgId;
    }

    public void setCgId(Long cgId) {
        this.cgId = cgId;
    }
}
