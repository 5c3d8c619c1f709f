// Stand-in for the Umeng push message handler type (com.umeng.message.UHandler): what PushAgent
// hands a delivered message to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
