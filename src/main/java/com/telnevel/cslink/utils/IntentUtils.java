/*
 * Static helpers that hand work to other apps or to the system. One opens a chooser for sending an
 * email, and the other posts a notification that launches the given intent when tapped.
 */
package com.telnevel.cslink.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class IntentUtils {

    private static final String TAG = IntentUtils.class.getName();

    private IntentUtils(){}

    public static void  intentEmail(Context ctx, String emailType, String receiver, String subject
                                , String content, String popupTitle){

        // emailType is used as the MIME type, which decides which apps appear in the chooser.
        // EXTRA_EMAIL expects an array, so the single receiver is wrapped in one.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND).setType(emailType);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {receiver});
        // 이메일 제목
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // 이메일 내용
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

        ctx.startActivity(Intent.createChooser(emailIntent, popupTitle));
    }

    public static void showNotification(Context ctx, int id, Intent intent, String title, String msg, int smallIconRes, Bitmap icon) {

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);


        // The notification id is also used as the PendingIntent request code. FLAG_CANCEL_CURRENT
        // cancels an earlier pending intent with the same code, so posting again with the same id
        // replaces both the notification and the extras it carries.
        PendingIntent pintent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setLargeIcon(icon)
                .setSmallIcon(smallIconRes)
                .setTicker(title)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        // Auto-cancel removes the notification once it is tapped. The vibrate pattern alternates
        // wait and vibrate times in milliseconds: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s.
        builder.setAutoCancel(true).setVibrate(new long[]{1000 , 1000, 1000, 1000});

        builder.setContentIntent(pintent);

        Notification n = builder.build();
        // Calling notify with an id that is already shown updates that notification in place.
        nm.notify(id, n);
    }
}
