/*
 * Empty class with no fields or methods of its own.
 */
package com.quamevan.player.common.download;

public class TaskEventBase {
}
