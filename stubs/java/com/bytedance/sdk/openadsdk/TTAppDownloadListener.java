// Stand-in for the ByteDance ad SDK's app download listener
// (com.bytedance.sdk.openadsdk.TTAppDownloadListener): the placeholder ads download no app, so the
// stand-in never calls it.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String packageName, String appName);
}
