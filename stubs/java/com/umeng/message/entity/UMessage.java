// Stand-in for the Umeng push message (com.umeng.message.entity.UMessage): the message's extra
// key/value pairs, as the app's click handler reads them.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}
