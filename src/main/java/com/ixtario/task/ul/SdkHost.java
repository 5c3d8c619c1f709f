/*
 * Contract for a host that checks updates, runs named functions and reports version codes.
 */
package com.ixtario.task.ul;

public interface SdkHost {
    public void checkUpdate(String appId, String token, String imei, Object... params);

    public Object doSomeThing(String func, Object... params);

    public int getVersionCode(String api, String ver, Object... params);
}
