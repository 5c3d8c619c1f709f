/*
 * Empty marker interface that declares no methods and is usable only as a type.
 */
package com.quamevan.player.common.ad.controller;

public interface DummyCallBackInterface {
}
