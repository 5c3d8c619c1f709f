/*
 * List item whose data is simply the title string to show.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;

public class DiscoveryDetaiListTitle extends AbsListItem<String> {
    public DiscoveryDetaiListTitle(String data, int position) {
        super(data, position);
    }
}
