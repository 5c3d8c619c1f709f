// Stand-in for the Umeng share image (com.umeng.socialize.media.UMImage), from a resource or a URL:
// the stand-in sends nothing to a platform, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resourceId) {
    }

    public UMImage(Context context, String url) {
    }
}
