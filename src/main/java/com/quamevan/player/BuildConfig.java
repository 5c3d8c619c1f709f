package com.quamevan.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mxkanba.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile_guanfang";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "1.6.3.12";
  public static final String productid = "wmplayer_mobile";
}
