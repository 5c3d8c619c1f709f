/*
 * Gson-mapped text item of an ad, read from the short JSON keys i, n and t.
 */
package com.ixtario.ad.core;

import com.google.gson.annotations.SerializedName;

public class ContentUrl {
    @SerializedName("i")
    public int index = 0;

    @SerializedName("n")
    public String name = "";

    @SerializedName("t")
    public String text = "";
}
