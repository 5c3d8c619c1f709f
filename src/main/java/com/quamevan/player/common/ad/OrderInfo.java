/*
 * Mutable holder for a single name string, with a getter and setter.
 */
package com.quamevan.player.common.ad;

public class OrderInfo {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
