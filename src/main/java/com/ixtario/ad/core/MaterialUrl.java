/*
 * Gson-mapped image item of an ad under keys i, n, u, w and h; width and height fall back to 40
 * and 30 when those keys are absent.
 */
package com.ixtario.ad.core;

import com.google.gson.annotations.SerializedName;

public class MaterialUrl {
    @SerializedName("i")
    public int index = 0;

    @SerializedName("n")
    public String name = "";

    @SerializedName("u")
    public String url = "";

    @SerializedName("w")
    public int width = 40;

    @SerializedName("h")
    public int height = 30;
}
