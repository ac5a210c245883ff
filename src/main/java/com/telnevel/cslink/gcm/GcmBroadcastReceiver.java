/*
 * Turns an incoming push broadcast into a PopupActivity launch by copying the title, message,
 * photo URL, push URL and sequence id from the broadcast extras into one intent. The same intent
 * is both wrapped in a notification and started directly, so the popup appears at once and can
 * also be reopened from the notification.
 */
package com.telnevel.cslink.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnevel.cslink.R;
import com.telnevel.cslink.activity.PopupActivity;
import com.telnevel.cslink.property.Const;
import com.telnevel.cslink.utils.IntentUtils;

/**
 * 푸시 메시지 수신: PopupActivity 를 띄우고 알림을 등록한다
 * */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String title = extras.getString("title");
        String msg = extras.getString("msg");

        Intent popupIntent = new Intent(context, PopupActivity.class);
        popupIntent.putExtra("title", title);
        popupIntent.putExtra("msg", msg);
        popupIntent.putExtra("photoUrl", extras.getString("photoUrl"));
        popupIntent.putExtra(Const.PUSH_URL, extras.getString(Const.PUSH_URL));
        popupIntent.putExtra(Const.PUSH_SEQ_ID, extras.getString(Const.PUSH_SEQ_ID));
        // Needed because a receiver's context has no activity task to start the popup into.
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        IntentUtils.showNotification(context, NOTIFICATION_ID, popupIntent, title, msg, R.drawable.ic_launcher, null);
        context.startActivity(popupIntent);
    }
}
