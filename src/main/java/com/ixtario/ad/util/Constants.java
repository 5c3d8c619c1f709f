/*
 * Builds the ad-fetch and server-time URLs from a plain http scheme, a host and the /adxhomeclient
 * prefix, with a parallel set on the test host.
 */
package com.ixtario.ad.util;

/**
 * Endpoints for fetching ads and server time
 */
public class Constants {

    private static final String TEST_HOST = "debug.api.ads-service.example";
    private static final String HOST = "api.ads-service.example";
    private static final String SCHEMA = "http://";
    private static final String PRE_PATH = SCHEMA + HOST + "/adxhomeclient";
    private static final String TEST_PRE_PATH = SCHEMA + TEST_HOST + "/adxhomeclient";
    // 获取广告的路由
    protected static final String GET_AD = PRE_PATH + "/getad";
    /**
     * Each test route appends the same path as its live counterpart, so the pairs differ only in
     * host.
     */
    protected static final String TEST_GET_AD = TEST_PRE_PATH + "/getad";
    protected static final String TEST_TIME_URL = TEST_PRE_PATH + "/gettime";
    protected static final String TIME_URL = PRE_PATH + "/gettime";

}
