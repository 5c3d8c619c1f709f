/*
 * Declares an empty public class in the common package, with no members.
 */
package com.quamevan.player.common;

public class IntentUtil {

}
