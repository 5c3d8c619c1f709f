/*
 * Message type plus payload, posted on EventBus by ControlPointWrap when renderers appear or
 * disappear.
 */
package com.quamevan.player.app_clink.comm;

public class DeviceEvent {
    public int mMsgType;
    public Object mMsgData;

    public DeviceEvent(int msgType, Object msgData){
        this.mMsgType = msgType;
        this.mMsgData = msgData;
    }
}
