/*
 * Single-method callback that takes an action name and arguments and may return null.
 */
package com.quamevan.player.common.ad.controller;

import android.support.annotation.Nullable;

public interface AdCallback {
    @Nullable
    Object doSomething(String what, Object... args);
}
