/*
 * Simulates a push by broadcasting the c2dm RECEIVE action with title, msg, pushUrl and pushSeqId
 * extras, then follows the PopupActivity it starts. receivePush() checks the started activity and
 * its dialog message before a test presses one of the dialog buttons. The negative button opens
 * MainActivity with the pushUrl and makes the server record the pushSeqId as received. The
 * positive button only finishes the popup.
 */
package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnevel.cslink.activity.MainActivity;
import com.telnevel.cslink.activity.PopupActivity;
import com.telnevel.cslink.property.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 25: a push message opens PopupActivity and its notification; "보기" reports receipt and opens the page. */
public class PushTest extends AppHarness {

    private final Context app = RuntimeEnvironment.getApplication();

    private PopupActivity receivePush() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "출동 알림")
                .putExtra("msg", "새 접수가 있습니다").putExtra("photoUrl", "")
                .putExtra("pushUrl", "http://service.example:8080/Svcl_getSvcBranch.action?svcNo=5").putExtra("pushSeqId", "P77"));
        // idle() runs the queued broadcast so the popup start is recorded.
        idle();
        // The start is recorded on the application, since it does not come from an activity.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so the popup is built from it here.
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        assertEquals("새 접수가 있습니다", shadowOf(dialog()).getMessage());
        return activity;
    }

    @Test
    public void viewReportsReceiptAndOpensPushUrl() throws Exception {
        // A user id and key are set before the push so the receipt report has a user to send.
        Globals.getInstance().userId = "eng03";
        Globals.getInstance().userKey = "K03";
        PopupActivity popup = receivePush();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("출동 알림", posted.extras.getString(Notification.EXTRA_TITLE));
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent opened = shadowOf(popup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://service.example:8080/Svcl_getSvcBranch.action?svcNo=5", opened.getStringExtra("pushUrl"));
        // The receipt report is asynchronous, so the server's received ids are polled.
        waitFor(() -> server.receivedPushSeqIds.contains("P77"));
    }

    @Test
    public void closeOnlyCloses() {
        PopupActivity popup = receivePush();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(popup.isFinishing());
        assertEquals(null, shadowOf(popup).getNextStartedActivity());
    }
}
