/*
 * Pairs an action code with an arbitrary payload; the two static fields hold the action values 1
 * and 2.
 */
package com.quamevan.player.utils;

public class BadgerSignStateEvent {
    public Integer action;
    public Object data;

    public static Integer ACTION_SHARE = 0x01;
    public static Integer ACTION_DISCOVER = 0x02;

    public BadgerSignStateEvent(Integer action, Object data) {
        this.action = action;
        this.data = data;
    }
}
