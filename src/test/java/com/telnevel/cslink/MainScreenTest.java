package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.JsResult;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 3, 4, 5, 16, 17, 18, 22, 23, 24: the main screen and its simple bridge links. */
public class MainScreenTest extends AppHarness {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The update download is expected at this external-storage path, and the install intent must
     * point to it.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "CSLink/TelneVelCSLink.apk");

    @Test
    public void loadsServicePageOrPushUrl() {
        startMain();
        // Without a pushUrl extra, the first recorded load is the service root.
        assertEquals("http://service.example:8080", js().get(0));
        js().clear();
        // A pushUrl extra replaces the start page.
        startMain(new Intent(app, com.telnevel.cslink.activity.MainActivity.class).putExtra("pushUrl", "http://service.example:8080/Svcl_getSvcBranch.action?svcNo=1"));
        assertEquals("http://service.example:8080/Svcl_getSvcBranch.action?svcNo=1", js().get(0));
    }

    @Test
    public void offlineDialogConfirmCloses() {
        // Clearing the active network makes the screen show its network error dialog, and
        // confirming that dialog closes the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startMain();
        assertEquals(app.getString(R.string.dialog_network_error_title), shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mobileDataDialogDontShowAgainIsKept() {
        startMain(new Intent(app, com.telnevel.cslink.activity.MainActivity.class));
        assertEquals(app.getString(R.string.dialog_mobile_network_title), shadowOf(dialog()).getTitle());
        // The negative button stores WIFI=true in "config".
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("WIFI", false));
        AlertDialog first = dialog();
        startMain(new Intent(app, com.telnevel.cslink.activity.MainActivity.class));
        // dialog() still returns the first dialog after the second start, so the stored flag kept
        // the mobile-data dialog from appearing again.
        assertEquals(first, dialog());
    }

    /** A newer version on the server: the update dialog's button downloads the served app.apk. */
    private void updateTo(String version) throws Exception {
        serve("json/Appinfo.JSON", "{\"cslink\":{\"android\":{\"version\":\"" + version + "\"}}}");
        serve("applink/app/app.apk", "apk");
        startMain();
        // Waits on the update title in particular, since the version reply comes asynchronously
        // after start.
        waitFor(() -> dialog() != null && app.getString(R.string.update_title).equals(shadowOf(dialog()).getTitle()));
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newerVersionOffersUpdateAndRejectsForeignApk() throws Exception {
        // 1.1 counts as newer, but the served apk is only the text "apk", so the download is
        // refused with apk_download_fail and no file is kept.
        updateTo("1.1");
        waitFor(() -> app.getString(R.string.apk_download_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apk.exists());
    }

    @Test
    public void apkSignedLikeTheAppIsOfferedForInstall() throws Exception {
        // The same signature is given to the installed package and to the archive at the download
        // path, so the downloaded apk matches the app's signature.
        Signature[] ours = {new Signature("0a0b0c")};
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = ours;
        // setPackageArchiveInfo makes getPackageArchiveInfo return this info for that path,
        // whatever the file contains.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        updateTo("1.1.0");
        // After an accepted download the screen finishes and starts the installer with the apk
        // path and the package-archive MIME type.
        waitFor(() -> main.isFinishing());
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        serve("json/Appinfo.JSON", "{\"cslink\":{\"android\":{\"version\":\"1.0.0\"}}}");
        startMain();
        // apkVersion being set shows the reply was handled; idle() then runs posted work before
        // checking that no dialog appeared.
        waitFor(() -> "1.0.0".equals(com.telnevel.cslink.property.Globals.getInstance().apkVersion));
        idle();
        assertNull(dialog());
    }

    /**
     * Counts live Volley NetworkDispatcher threads in the whole JVM, so the test compares against
     * a snapshot rather than an absolute number.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void destroyedScreenStopsItsRequestQueue() throws Exception {
        ActivityController<com.telnevel.cslink.activity.MainActivity> screen = Robolectric.buildActivity(com.telnevel.cslink.activity.MainActivity.class).setup();
        long running = dispatchers();
        // Destroying the screen must stop its RequestQueue; the dispatchers then exit and the
        // count drops.
        screen.destroy();
        waitFor(() -> dispatchers() < running);
    }

    @Test
    public void deviceIdGoesToPage() {
        startMain();
        assertTrue(link("aspn://deviceid"));
        // The test sets no device id, yet a1b2c3d4 is expected here.
        assertEquals("javascript: setDeviceId('a1b2c3d4', '01');", lastJs());
    }

    @Test
    public void logoutAsksThenGoesHome() {
        startMain();
        link("aspn://logout");
        // Logout asks first; confirming sends the user home with ACTION_MAIN and CATEGORY_HOME.
        assertEquals(app.getString(R.string.application_finish_title), shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void callLinksOpenDialer() {
        startMain();
        // callCenter dials a fixed number, while reqrHp and cnfmCustHp dial the number from their
        // query parameter; all use ACTION_DIAL, which opens the dialer without placing the call.
        link("aspn://callCenter");
        assertEquals("tel:000-000-0000", started().getDataString());
        link("aspn://reqrHp?reqrHp=01012345678");
        assertEquals("tel:01012345678", started().getDataString());
        link("aspn://cnfmCustHp?cnfmCustHp=0212345678");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void scheduleLaunchesCalendarApp() {
        startMain();
        link("aspn://schedule");
        // schedule starts another app's activity by explicit class name.
        assertEquals("com.telnevel.lsmtroncscalendar.splashActivity", started().getComponent().getClassName());
    }

    @Test
    public void checkSheetAndConfirmDocumentOpenBrowser() {
        startMain();
        link("aspn://checkSheet?svcNo=S100&eqNo=E200");
        // The link's eqNo value is passed on as eqCd in the opened service URL, and svcNo is kept
        // as is.
        assertEquals("http://service.example:8080/Svcl_istChkSht.action?svcNo=S100&eqCd=E200", started().getDataString());
        link("aspn://confirmDocument?svcNo=S101&eqNo=E201");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://service.example:8080/Svcl_istCompConf.action?svcNo=S101&eqCd=E201", view.getDataString());
    }

    @Test
    public void downloadLinkIsRequestedByContentDispositionName() {
        startMain();
        // The listener is called directly with a percent-encoded filename in Content-Disposition,
        // and the request title must be that name decoded.
        shadowOf(web).getDownloadListener().onDownloadStart("http://service.example:8080/download?id=7", "UA",
                "attachment; filename=\"%EB%B3%B4%EA%B3%A0%EC%84%9C.pdf\"", "application/pdf", 100);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("보고서.pdf", shadowOf(shadowOf(dm).getRequest(0)).getTitle().toString());
    }

    @Test
    public void pageAlertAndConfirmAreAnswered() {
        startMain();
        // The callback does nothing; the test reads getResult() after the dialog has answered.
        JsResult alert = new JsResult(r -> { });
        // Returning true means the app shows its own dialog instead of the WebView's default one.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "u", "저장되었습니다", alert));
        assertEquals("저장되었습니다", shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert dialog confirms the JsResult.
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "u", "삭제할까요?", confirm);
        // The negative button cancels the confirm, so getResult() is false.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());
    }
}
