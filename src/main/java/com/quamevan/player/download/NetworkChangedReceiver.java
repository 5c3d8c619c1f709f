package com.quamevan.player.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * On a connectivity change the download service restarts the tasks the network rule now allows
 * (1402).
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new DownloadTaskEvent(1402, null));
    }
}
