/*
 * Declares an event type with no fields or methods.
 */
package com.quamevan.player.me;

public class UpdateInfoEvent {
}
