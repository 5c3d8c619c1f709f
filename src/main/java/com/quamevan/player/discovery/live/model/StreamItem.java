/*
 * Wraps a Stream and its list position as a list item, adding an observable selection flag that
 * starts false.
 */
package com.quamevan.player.discovery.live.model;

import android.databinding.ObservableField;

import com.quamevan.player.discovery.rcy.AbsListItem;
import com.quamevan.player.live.Stream;

public class StreamItem extends AbsListItem<Stream> {
    public ObservableField<Boolean> isSelected = new ObservableField<>(false);

    public StreamItem(Stream data, int pos) {
        super(data, pos);
    }
}
