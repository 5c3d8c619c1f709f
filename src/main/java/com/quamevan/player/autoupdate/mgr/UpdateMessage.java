/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.quamevan.player.autoupdate.mgr;

public class UpdateMessage {
}
