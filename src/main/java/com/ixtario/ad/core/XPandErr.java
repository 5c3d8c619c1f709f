package com.ixtario.ad.core;

/**
 * An ad failure as the listener gets it: a code of util.ErrorCodes, or the server's own code,
 * and its message.
 */
public class XPandErr {
    public int code;
    public String msg = "";

    public XPandErr(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
