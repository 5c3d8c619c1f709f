package com.ixtario.ad;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixtario.ad";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2301;
    public static final String VERSION_NAME = "1.0.2301-release";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
