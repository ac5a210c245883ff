/*
 * Starts the app the way a launcher would, under Robolectric, and prints the resulting view tree
 * to standard output. launch() first routes HTTP through the StubServer with useAsProxy(). It then
 * resolves the launcher activity from the package's launch intent and builds it with setup().
 * Finally it passes the content view to print(), which walks the tree depth first before the
 * server is stopped.
 */
package com.telnevel.cslink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The app's start under Robolectric (README: mvn -B test -Dtest=LaunchApp): the stand-in server,
 * the proxy setting, the launcher activity from the manifest, and what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(Files.createTempDirectory("cslink-server").toFile());
        // Called before the activity is built, so any request the launcher makes while starting
        // goes through this server.
        server.useAsProxy();
        Context ctx = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the MAIN/LAUNCHER entry from the manifest, so the test
        // follows whatever activity is declared there; with none declared it returns null and the
        // next line throws.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // asSubclass throws ClassCastException if the declared launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the printed tree is
        // the first screen; passing the launch intent keeps the action and category the activity
        // may check.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        server.stop();
    }

    /**
     * Prints one line per view, two more spaces per nesting level: a TextView inside the root
     * layout prints two spaces deeper than the layout.
     */
    private static void print(View view, String indent) {
        // Views with View.NO_ID print no name, because getResourceEntryName would throw for that
        // id.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        // Buttons and EditTexts extend TextView, so their labels print as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " (" + visibility + ")" + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
