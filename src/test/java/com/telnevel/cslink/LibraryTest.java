/*
 * Exercises library-level pieces through AppHarness: the bug report screen, the library's own main
 * screen, MainController's init-connection request, the InfoDb user table, the JSON config file
 * from JSONParserUtils, the custom toast, and the IntentUtils mail and notification helpers. Inits
 * and Globals are process-wide singletons, so each test sets the fields it depends on before
 * calling in. Several tests read the app's "config" SharedPreferences to see what the code stored.
 */
package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import aspn.mobile.android.activity.BugReportActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telnevel.cslink.controller.MainController;
import com.telnevel.cslink.db.bean.InfoDbBean;
import com.telnevel.cslink.db.service.InfoDb;
import com.telnevel.cslink.property.Globals;
import com.telnevel.cslink.property.Inits;
import com.telnevel.cslink.utils.AspnToast;
import com.telnevel.cslink.utils.IntentUtils;
import com.telnevel.cslink.utils.JSONParserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 26 to 32: the library screens and calls. */
public class LibraryTest extends AppHarness {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bugReportShowsTraceSendsMailOrCancels() {
        // The trace ends in "boom" so the report text can be checked with endsWith, whatever
        // prefix the screen adds.
        Intent crash = new Intent(app, BugReportActivity.class).putExtra(BugReportActivity.STACKTRACE, "java.lang.IllegalStateException: boom");
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, crash).setup().get();
        assertTrue(((TextView) report.findViewById(aspn.mobile.android.R.id.report_text)).getText().toString().endsWith("boom"));
        report.findViewById(aspn.mobile.android.R.id.send_report).performClick();
        // Sending must start an ACTION_SEND intent whose EXTRA_TEXT is the raw trace, and the
        // report screen must finish itself.
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("java.lang.IllegalStateException: boom", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(report.isFinishing());
        // A second screen built from the same intent covers cancel: it finishes and starts
        // nothing.
        BugReportActivity cancelled = Robolectric.buildActivity(BugReportActivity.class, crash).setup().get();
        cancelled.findViewById(aspn.mobile.android.R.id.cancel_report).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(null, shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void libraryMainShowsLayoutAndMenu() {
        aspn.mobile.android.MainActivity screen = Robolectric.buildActivity(aspn.mobile.android.MainActivity.class).setup().get();
        assertNotNull(screen.findViewById(aspn.mobile.android.R.id.web_content));
        // RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real action bar.
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals("설정", menu.findItem(aspn.mobile.android.R.id.action_settings).getTitle());
    }

    @Test
    public void initConnUpdatesInitsOnlyOnRetCdZero() throws Exception {
        // This reply is what requestInitConnData fetches; it carries only the version, no url.
        serve("json/Appinfo.JSON", "{\"cslink\":{\"android\":{\"version\":\"2.0.0\"}}}");
        RequestQueue queue = Volley.newRequestQueue(app);
        // The finished listener counts completed requests, so the first call can be awaited even
        // though it must change nothing.
        AtomicInteger finished = new AtomicInteger();
        queue.addRequestFinishedListener(request -> finished.incrementAndGet());
        // appVer is cleared so the null check below passes only if the first call left Inits
        // untouched.
        Inits.getInstance().appVer = null;
        new MainController(app, queue).requestInitConnData();
        waitFor(() -> finished.get() == 1);
        // The first call ran before Globals had a deviceId and applied nothing; the second call,
        // made after deviceId is set, must copy the version into Inits.
        assertNull(Inits.getInstance().appVer);
        Globals.getInstance().deviceId = "a1b2c3d4";
        new MainController(app, queue).requestInitConnData();
        waitFor(() -> "2.0.0".equals(Inits.getInstance().appVer));
        // The served JSON has no url, so this value is expected from the app side rather than from
        // the response.
        assertEquals("http://m.apps.example/applink/app/app.apk", Inits.getInstance().appUrl);
    }

    @Test
    public void infoDbKeepsOneRowPerUser() {
        // Rows are kept per user id: setting the same id again replaces its key, and a new id adds
        // a row.
        InfoDb db = new InfoDb(app);
        InfoDbBean bean = new InfoDbBean();
        bean.setUserId("eng01");
        bean.setUserKey("K1");
        db.set(bean);
        bean.setUserKey("K2");
        db.set(bean);
        // One row holding K2: the second set overwrote the first instead of adding.
        assertEquals(1, db.get().size());
        assertEquals("K2", db.get().get(0).getUserKey());
        bean.setUserId("eng02");
        db.set(bean);
        assertEquals(2, db.get().size());
        db.delete("eng01");
        assertTrue(db.get().isEmpty());
    }

    @Test
    public void jsonFileIsWrittenThenModified() throws Exception {
        // The same "config" preferences the app writes; CYN turns true only once initWrite has
        // written the file.
        SharedPreferences sp = app.getSharedPreferences("config", 0);
        File json = new File(app.getFilesDir(), "CSLinkJsonFile/CSLink.JSON");
        JSONParserUtils first = new JSONParserUtils(app);
        first.JSONParserProcess("eng01", "K1", sp);
        // A plain file is created where the CSLinkJsonFile directory belongs, so the first
        // initWrite cannot make the directory and CYN stays false.
        json.getParentFile().createNewFile();
        first.initWrite();
        assertFalse(sp.getBoolean("CYN", false));
        // Removing that blocking file lets the retry create the directory, write the JSON and set
        // CYN.
        json.getParentFile().delete();
        first.initWrite();
        assertTrue(sp.getBoolean("CYN", false));
        // The file must live under the app's files directory, not external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CSLinkJsonFile/CSLink.JSON").exists());
        assertTrue(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).contains("\"userId\":\"eng01\""));
        JSONParserUtils second = new JSONParserUtils(app);
        second.JSONParserProcess("eng02", "K2", sp);
        // A second instance with eng02 and K2 rewrites the existing file, and the check below
        // looks for the new key.
        second.JsonFilemodify();
        second.JsonFileRead();
        assertTrue(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).contains("\"userKey\":\"K2\""));
    }

    @Test
    public void aspnToastShowsMessage() {
        new AspnToast(app).showToast("전송 완료");
        // The toast uses a custom view, so the text is read from its toastMsg TextView rather than
        // ShadowToast's text.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMsg);
        assertEquals("전송 완료", message.getText().toString());
    }

    @Test
    public void emailChooserAndNotification() {
        startMain();
        // intentEmail wraps the mail intent in ACTION_CHOOSER; the inner intent is the
        // EXTRA_INTENT extra, with the address as the first EXTRA_EMAIL entry.
        IntentUtils.intentEmail(main, "message/rfc822", "cs@mail.example", "제목", "내용", "메일 보내기");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("cs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        IntentUtils.showNotification(app, 3, new Intent(app, com.telnevel.cslink.activity.MainActivity.class), "알림", "본문", R.drawable.ic_launcher, null);
        // Looking the notification up by id 3 proves it was posted under the id passed in.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }
}
