// Stand-in for Baidu's ad view (com.baidu.mobads.AdView), which is not served: the app only
// registers its app id with it (YunGHolder); the stand-in serves no Baidu ad, so the id has no use.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    public static void setAppSid(Context context, String appSid) {
    }
}
