/*
 * Builds API URLs by appending a name to a static host prefix, which useTest switches to the debug
 * host for every later call.
 */
package com.ixtario.task.util;

public class ApiBuilder {


    private static String HOST = "http://sdk.adnetwork.example/sdk/";
    private String host;
    private String prePrePath;

    public static String useCZSdkPre(String apiName) {
        return HOST + apiName;
    }


    public static void useTest() {
        HOST = "http://debug.sdk.adnetwork.example/sdk/";
    }
}
