// Stand-in for the Umeng push notification click handler (com.umeng.message.UmengNotificationClickHandler):
// a tapped notification's message goes to dealWithCustomAction, which the app overrides.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {
    @Override
    public void handleMessage(Context context, UMessage msg) {
        dealWithCustomAction(context, msg);
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
