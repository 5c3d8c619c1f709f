/*
 * Callback contract that receives an action name plus variable arguments and returns any object.
 */
package com.quamevan.player.common.ad.controller;

/**
 * 回调广告
 */
public interface OnAdDisplayListener {
    Object doSomething(String what,Object... args);
}
