/*
 * Base class for the Robolectric tests. Before each test it points the app at a StubServer used as
 * proxy, empties the served folder, resets MainActivity's static upload and page state and the
 * Globals singleton, and seeds a fixed ANDROID_ID. Subclasses start MainActivity, drive it by
 * handing URLs to the WebView's client, and inspect the URLs and JavaScript the app loads through
 * RecordingWebView's list. A content provider helper lets tests fake another app's single-row
 * answers, and waitFor polls the main looper so background work and its callbacks can finish.
 */
package com.telnevel.cslink;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.telnevel.cslink.activity.MainActivity;
import com.telnevel.cslink.property.Globals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared setup: the stand-in server behind the proxy setting, and a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public abstract class AppHarness {

    /**
     * Created on the first setUpHost call and reused while this static holds it; the folder is
     * emptied before each test, not recreated.
     */
    protected static StubServer server;
    protected static File serverDir;
    protected MainActivity main;
    protected WebView web;

    /** Keeps every URL the app loads, javascript: calls to the page included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView; setUpHost clears it before each test, and js()
         * and lastJs() read it.
         */
        static final List<String> loaded = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            // Records first and then delegates, so the shadow's own URL tracking still happens.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** Answers a query with one row, as another app's content provider would; a scanned file keeps its own URI. */
    public static class RowProvider extends ContentProvider {
        /**
         * Column names and row values are matched by position, so both must have the same length
         * and order.
         */
        private final String[] columns;
        private final Object[] row;

        public RowProvider(String[] columns, Object... row) {
            this.columns = columns;
            this.row = row;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection, selection and order, so every query returns a fresh cursor
         * holding the same single row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            // Returns an empty bundle when arg is null; otherwise EXTRA_STREAM holds a file: URI
            // built from the path in arg.
            if (arg != null) answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Registers another app's content provider answering one row. */
    protected static void provide(String authority, String[] columns, Object... row) {
        RowProvider provider = new RowProvider(columns, row);
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // attachInfo creates the provider and binds it to the authority; registerProviderInternal
        // then makes the test content resolver route that authority to this instance.
        provider.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }

    @Before
    public void setUpHost() throws Exception {
        // One-time lazy creation of the server and its temporary folder.
        if (server == null) {
            serverDir = Files.createTempDirectory("cslink-server").toFile();
            server = new StubServer(serverDir);
        }
        server.useAsProxy();
        // Deletes only files and keeps directories; serve() calls mkdirs for nested paths either
        // way.
        for (File served : Files.walk(serverDir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            if (served.isFile()) served.delete();
        }
        // Makes sure the external storage folder exists for code that writes files there, such as
        // the signature and page PNGs.
        Environment.getExternalStorageDirectory().mkdirs();
        // A fixed ANDROID_ID, so AndroidUtil.getDeviceId returns a known non-null value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        RecordingWebView.loaded.clear();
        // MainActivity keeps these as statics, which outlive any activity instance, so each test
        // must clear them itself.
        MainActivity.receiptFileGrpNo = MainActivity.orderFileGrpNo = MainActivity.sgntFileGrpNo = MainActivity.matlGrpNo = null;
        MainActivity.sgntFileImage = MainActivity.matlFileImage = null;
        MainActivity.imageUp = MainActivity.svcNo = MainActivity.eqNo = null;
        MainActivity.locationOF = false;
        Globals.getInstance().clear();
    }

    /** Puts a file in the stand-in server's folder. */
    protected static void serve(String path, String text) throws Exception {
        File file = new File(serverDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Starts MainActivity on Wi-Fi (no mobile data dialog). */
    protected MainActivity startMain() {
        // Stores WIFI=true in the config preferences before launch; commit writes synchronously,
        // so the activity sees the value when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("WIFI", true).commit();
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected MainActivity startMain(Intent intent) {
        // setup() drives create, start, post-create, resume and visible, so the activity is fully
        // on screen when this returns.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = (WebView) main.findViewById(R.id.web_content);
        return main;
    }

    /** The page follows a link: the WebView hands it to the app's client. */
    protected boolean link(String url) {
        // Calls the client directly instead of loading the URL, so the result says whether the app
        // consumed the link; idle then runs whatever the handler posted to the main looper.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return handled;
    }

    protected static void idle() {
        // Runs the tasks currently due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> js() {
        return RecordingWebView.loaded;
    }

    protected static String lastJs() {
        // Throws if nothing has been loaded yet.
        return js().get(js().size() - 1);
    }

    protected static AlertDialog dialog() {
        // Returns the most recently created dialog, which may be an earlier one if the action
        // under test showed none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void click(int button) {
        // Takes a DialogInterface.BUTTON_* constant; idle lets the work that the click handler
        // posted run before the test checks results.
        dialog().getButton(button).performClick();
        idle();
    }

    protected Intent started() {
        // Each call takes the next started intent off the queue; it returns null when none is
        // left.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for the app's background work (AsyncTask, Volley) and its callbacks. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 s plus idle time; idling before and
        // after each sleep delivers the main-thread callbacks of results that worker threads
        // produced meanwhile.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
