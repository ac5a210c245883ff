/*
 * Builds SplashActivity under Robolectric with an appInfo extra and checks its guide through the
 * view tree. Swipes are sent to the flipper as down/up touch pairs, and the shown page, the dot
 * drawables and the button visibility are read back. The first test expects the don't-show-again
 * choice to outlive the activity, so that a second launch goes straight to MainActivity. The third
 * test writes the "splash" preference GUIDE_CHECK directly to show that appInfo mode ignores it.
 */
package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.telnevel.cslink.activity.MainActivity;
import com.telnevel.cslink.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 and 2: the guide pages, their dots and buttons, and the app info mode. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so any activity
     * started from onCreate is already recorded when this returns.
     */
    private SplashActivity start(boolean appInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("appInfo", appInfo);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void swipe(SplashActivity guide, int fromX, int toX) {
        View flipper = guide.findViewById(R.id.guideFlipper);
        // Only x changes between the two events; the tests use a larger fromX to move forward a
        // page and a smaller one to move back.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static int page(SplashActivity guide) {
        return ((ViewFlipper) guide.findViewById(R.id.guideFlipper)).getDisplayedChild();
    }

    private static int dot(SplashActivity guide, int index) {
        ImageView dot = (ImageView) ((LinearLayout) guide.findViewById(R.id.areaPosition)).getChildAt(index);
        // Reads which drawable resource the dot was inflated from, so selected and default dots
        // are told apart without comparing images.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static int visibility(SplashActivity guide, int id) {
        return guide.findViewById(id).getVisibility();
    }

    @Test
    public void guidePagesLeadToMainAndKeepDontShowAgain() {
        SplashActivity guide = start(false);
        // Swiping back on the first page must leave it at 0, not wrap around to the end.
        swipe(guide, 50, 250);
        assertEquals(0, page(guide));
        // Five forward swipes from page 0 are expected to stop at page 4, so the last swipe must
        // not wrap to the start.
        for (int i = 0; i < 5; i++) swipe(guide, 250, 50);
        assertEquals(4, page(guide));
        assertEquals(R.drawable.ic_position_selected, dot(guide, 4));
        assertEquals(R.drawable.ic_position_default, dot(guide, 0));
        assertEquals(View.VISIBLE, visibility(guide, R.id.btnGoNextStep));
        swipe(guide, 50, 250);
        assertEquals(3, page(guide));
        // On page 3 both controls are INVISIBLE, so they keep their layout space.
        assertEquals(View.INVISIBLE, visibility(guide, R.id.btnGoNextStep));
        assertEquals(View.INVISIBLE, visibility(guide, R.id.chkNotRepeatGuide));
        // Returns to the last page, where the next-step button and the checkbox can be used.
        swipe(guide, 250, 50);
        ((CheckBox) guide.findViewById(R.id.chkNotRepeatGuide)).setChecked(true);
        guide.findViewById(R.id.btnGoNextStep).performClick();
        // Clicked twice: the null read after the first started activity shows that the second
        // click must not start MainActivity again.
        guide.findViewById(R.id.btnGoNextStep).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());

        // A new activity in the same test shares the application's preferences, so the box checked
        // above makes it skip the guide.
        SplashActivity later = start(false);
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void backAsksToQuit() {
        SplashActivity guide = start(false);
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void appInfoAlwaysShowsGuideAndOffersClose() {
        // commit() writes synchronously, so the flag is stored before the activity's onCreate can
        // read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("splash", 0).edit().putBoolean("GUIDE_CHECK", true).commit();
        SplashActivity guide = start(true);
        assertNull(shadowOf(guide).getNextStartedActivity());
        for (int i = 0; i < 4; i++) swipe(guide, 250, 50);
        assertEquals(View.VISIBLE, visibility(guide, R.id.btnClose));
        // In appInfo mode the next-step button is GONE, not INVISIBLE as on earlier pages in
        // normal mode.
        assertEquals(View.GONE, visibility(guide, R.id.btnGoNextStep));
        guide.findViewById(R.id.btnClose).performClick();
        assertTrue(guide.isFinishing());
    }
}
