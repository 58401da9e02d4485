/*
 * Shows update download progress in a custom notification layout. show builds the layout and
 * builder at 0%, and on Android O and later a low-importance channel named after the package; it
 * posts nothing itself. Each updateProgress call changes the bar and the percent text and posts
 * the notification, and cancel removes it.
 */
package com.renbetec.appupgrade.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;

public class UpgradeNotification {

    private Context context;
    private int notifyId;
    private final NotificationManager manager;
    private RemoteViews remoteViews;
    private Notification.Builder builder;

    public UpgradeNotification() {
        this.context = HuobiApplication.getInstance2();
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        // A new id on each show call, taken from uptime and cut to an int; notify and cancel both
        // use it.
        notifyId = (int) SystemClock.uptimeMillis();
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_upgrade_app);

        builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon_download_default)
                .setContent(remoteViews)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name are both the package name; creating it again with the same id on
            // a later show does not add a second channel.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder.setChannelId(context.getPackageName());
        }

        remoteViews.setImageViewResource(R.id.img_icon, R.drawable.icon);
        remoteViews.setTextViewText(R.id.tv_content, context.getResources().getString(R.string.upgrade_notification));
        remoteViews.setTextViewText(R.id.tv_state, "0%");
        remoteViews.setProgressBar(R.id.pb_download, 100, 0, false);
        remoteViews.setViewVisibility(R.id.tv_sub_content, View.GONE);
    }

    public void updateProgress(int progress) {
        // Does nothing before show and after cancel, because both leave builder null.
        if (builder == null || remoteViews == null) return;
        remoteViews.setProgressBar(R.id.pb_download, 100, progress, false);
        // For example, progress 40 sets the bar to 40 of 100 and the text to "40%".
        remoteViews.setTextViewText(R.id.tv_state, progress + "%");
        // Rebuilds from the same builder, which holds the updated remoteViews, and posts under the
        // same id, so the notification is replaced rather than duplicated.
        manager.notify(notifyId, builder.build());
    }

    public void cancel() {
        if (builder == null) return;
        manager.cancel(notifyId);
        // Clearing builder turns later updateProgress calls into no-ops until show is called
        // again.
        builder = null;
    }

}
