// Stand-in for the ByteDance ad SDK's video ad view
// (com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView): the placeholder ads are
// image ads, so no such view is ever handed out and its play settings have nothing to act on.
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeVideoTsView extends FrameLayout {
    public NativeVideoTsView(Context context) {
        super(context);
    }

    public void setIsAutoPlay(boolean autoPlay) {
    }

    public void setIsQuiet(boolean quiet) {
    }
}
