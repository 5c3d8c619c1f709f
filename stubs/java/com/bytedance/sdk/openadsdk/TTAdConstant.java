// Stand-in for the ByteDance ad SDK's constants (com.bytedance.sdk.openadsdk.TTAdConstant): the two
// the callers read. Image mode 5 is the video mode, as BDItemAdCreator also writes it.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int IMAGE_MODE_VIDEO = 5;
    public static final int HORIZONTAL = 2;
}
