/*
 * Receives a ContactParser result code and a message, which is "ok" on success.
 */
package com.quamevan.player.common.contactus;

public interface ContactResultBack {
    public void onResult(int ret, String msg);
}
