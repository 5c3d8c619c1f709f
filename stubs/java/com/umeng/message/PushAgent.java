// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), which is not served: register gives
// this install a device token (made once, kept in preferences) and reports it on the main thread;
// a push is delivered with PushAgent.deliverNotificationClick(extras), which hands it to the app's
// notification click handler as a tap on its notification would. No notification is posted.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private UHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** Delivers a push whose extras are the given pairs (for example cmd, filmId, stageIndex) to the
     *  click handler of the running app, as a tap on its notification would. False when no app has
     *  set a click handler. */
    public static synchronized boolean deliverNotificationClick(Map<String, String> extra) {
        if (instance == null || instance.clickHandler == null) {
            return false;
        }
        UMessage msg = new UMessage();
        msg.extra.putAll(extra);
        instance.clickHandler.handleMessage(instance.context, msg);
        return true;
    }

    /** Start statistics are not kept by the stand-in. */
    public void onAppStart() {
    }

    /** The stand-in posts no notifications, so it looks up no resources. */
    public void setResourcePackageName(String packageName) {
    }

    public void setPushCheck(boolean check) {
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String stored = prefs.getString("device_token", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", stored).apply();
        }
        final String token = stored;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public void setNotificationClickHandler(UHandler handler) {
        clickHandler = handler;
    }
}
