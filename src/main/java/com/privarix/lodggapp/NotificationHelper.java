/*
 * Shows a download notification and updates its percentage text. createNotification has to run
 * first, since it sets the manager, title and content intent that progressUpdate reuses, and
 * completed removes the notification. All three calls use the same notification id, so each update
 * replaces the shown notification instead of adding a second one.
 */
package com.privarix.lodggapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
    private Context mContext;
    private int NOTIFICATION_ID = 1;
    /** From Android 8 on, a notification shows only in a channel that the app has created. */
    private static final String CHANNEL_ID = "downloads";

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private CharSequence mContentTitle;
    private PendingIntent mContentIntent;
    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has low importance, so it makes no sound; calling this again with the
            // same id leaves the existing channel in place.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.download_ticker), NotificationManager.IMPORTANCE_LOW));
        }

        int icon = android.R.drawable.stat_sys_download;
        CharSequence tickerText = mContext.getString(R.string.download_ticker);
        long when = System.currentTimeMillis();

        mNotification = new Notification(icon, tickerText, when);

        mContentTitle = mContext.getString(R.string.content_title);
        CharSequence contentText = "0% complete";
        Intent notificationIntent = new Intent();
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mNotification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(mContentTitle)
                .setContentText(contentText)
                .setContentIntent(mContentIntent)
                .build();

        // The ongoing flag is set on the built object and keeps the user from swiping this first
        // notification away.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void progressUpdate(int percentageComplete) {
        // Example: 42 becomes the text 42% complete, posted under the same id, title and content
        // intent as the first notification.
        CharSequence contentText = percentageComplete + "% complete";
        mNotification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mContentTitle)
                .setContentText(contentText)
                .setContentIntent(mContentIntent)
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void completed() {
        // Cancelling by the shared id removes whichever version was posted last.
        mNotificationManager.cancel(NOTIFICATION_ID);

    }

}
