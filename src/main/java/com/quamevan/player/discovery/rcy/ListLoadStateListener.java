package com.quamevan.player.discovery.rcy;

import java.util.List;

/**
 * Told the rows of each first page (reload), an empty list when nothing could be loaded.
 */
public interface ListLoadStateListener {
    void onDataInitialized(List<Object> data);
}
