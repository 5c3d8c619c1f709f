/*
 * Carries one update event over EventBus: an integer type plus untyped data.
 */
package com.quamevan.player.autoupdate.mgr;

public class AutoUpdateEvent {
    public int mMsgType;
    public Object mMsgData;

    public AutoUpdateEvent(final int msgType, final Object msgData) {
        this.mMsgType = msgType;
        this.mMsgData = msgData;
    }
}
