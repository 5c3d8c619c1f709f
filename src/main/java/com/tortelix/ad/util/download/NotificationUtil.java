/*
 * Shows download state in the notification shade: each call reads the DownloadTask that the
 * message's Bundle holds under "what", builds a notification titled with the ad's app name or,
 * when that is empty, its title, and posts it under a fixed tag and the task's notifyID. Because
 * tag and id stay the same, progress, completion and failure replace one another in a single
 * notification per task.
 */
package com.tortelix.ad.util.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tortelix.ad.model.ADEntity;

/**
 * The download notification of a DownUtil message (its DownloadTask under "what").
 */
public class NotificationUtil {
    private static final String CHANNEL = "tortelix_download";

    public static void notifyDownLoadProgress(Context context, Message msg) {
        ADEntity entity = task(msg).getAdEntity();
        // Ongoing keeps the progress notice from being swiped away; progress runs out of 100 and
        // is also shown as a percent.
        notify(context, msg, builder(context, entity).setOngoing(true).setProgress(100, entity.progress, false)
                .setContentText(entity.progress + "%"));
    }

    public static void notifyDownLoadSuccess(Context context, Message msg) {
        // The finished and failed notices go away when tapped.
        notify(context, msg, builder(context, task(msg).getAdEntity()).setAutoCancel(true).setContentText("下载完成"));
    }

    public static void notificationError(Context context, Message msg) {
        notify(context, msg, builder(context, task(msg).getAdEntity()).setAutoCancel(true).setContentText("下载失败"));
    }

    private static DownloadTask task(Message msg) {
        return (DownloadTask) msg.getData().getSerializable("what");
    }

    private static NotificationCompat.Builder builder(Context context, ADEntity entity) {
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(TextUtils.isEmpty(entity.app_name) ? entity.title : entity.app_name);
    }

    private static void notify(Context context, Message msg, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification must name a channel, so the channel is created before
            // every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(CHANNEL, task(msg).notifyID, builder.build());
    }
}
