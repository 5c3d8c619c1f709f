/*
 * Pairs an int step number with a data value in public mutable fields.
 */
package com.quamevan.player.play.util;

public class Step<T> {
    public int step;
    public T data;

    public Step(int step, T data) {
        this.step = step;
        this.data = data;
    }
}
