/*
 * Holds two boxed Long fields, c and t, each zero unless given.
 */
package com.ixtario.ad.util;

public class Time {
    public Long c = 0L;
    public Long t = 0L;

    public Time() {
    }

    public Time(Long c, Long t) {
        this.c = c;
        this.t = t;
    }
}
