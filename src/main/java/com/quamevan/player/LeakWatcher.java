/*
 * Receives objects to check for leaks; BaseApplication.watch forwards them here.
 */
package com.quamevan.player;

public interface LeakWatcher {
    void watch(Object object);
}
