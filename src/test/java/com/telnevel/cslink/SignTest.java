package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telnevel.cslink.activity.FingerSignActivity;
import com.telnevel.cslink.activity.FingerSignAppraisalActivity;
import com.telnevel.cslink.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 10, 11, 12: signature pads opened by the page, their images sent back to it. */
public class SignTest extends AppHarness {

    /** Follows the link, draws a stroke on the pad that opens, picks a grade row if given, confirms. */
    private <T extends Activity> T sign(String link, Class<T> pad, int gradeRow) {
        link(link);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(pad.getName(), asked.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(pad, asked.intent).setup().get();
        // The pad draws on the first child of contentView, so touches are dispatched to it
        // directly.
        View surface = ((ViewGroup) activity.findViewById(R.id.contentView)).getChildAt(0);
        // Down, move and up from (20,20) to (120,90) give the pad one line to save.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
        // A gradeRow of 0 means no grade is picked.
        if (gradeRow != 0) activity.findViewById(gradeRow).performClick();
        activity.findViewById(R.id.signconfirm).performClick();
        // A pad that refuses stays open, as when no grade was picked, and returns nothing to the
        // main screen.
        if (activity.isFinishing()) {
            shadowOf(main).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        return activity;
    }

    /** The image the page got through the named callback. */
    private static void assertPageGotImage(String callback, String js) {
        // The pattern must match the whole script, so any other call or extra argument fails.
        Matcher m = Pattern.compile("javascript: " + callback + "\\('([A-Za-z0-9+/=]+)'\\);").matcher(js);
        assertTrue(js, m.matches());
        byte[] image = Base64.decode(m.group(1), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void customerSignatureReachesPage() {
        startMain();
        sign("aspn://customerConfirmPrint", FingerSignActivity.class, 0);
        assertPageGotImage("onCustomerPrintFinished", lastJs());
    }

    @Test
    public void engineerSignatureReachesPage() {
        startMain();
        sign("aspn://lsEngineerConfirmPrint", FingerSignActivity.class, 0);
        assertPageGotImage("onEngineerPrintFinished", lastJs());
    }

    @Test
    public void orderSignWithoutGradeIsRefused() {
        startMain();
        FingerSignAppraisalActivity pad = sign("aspn://orderSignAppraisal", FingerSignAppraisalActivity.class, 0);
        assertFalse(pad.isFinishing());
        assertEquals(pad.getString(R.string.dialog_customer_satisfy_title), shadowOf(dialog()).getTitle());
    }

    @Test
    public void gradedOrderSignGoesToPageAndIsKept() {
        startMain();
        sign("aspn://orderSignAppraisal", FingerSignAppraisalActivity.class, R.id.veryLiner);
        // veryLiner sends 02 to fn_custSatis just before the image callback, so that script is
        // second to last.
        assertEquals("javascript: fn_custSatis('02');", js().get(js().size() - 2));
        assertPageGotImage("onOrderSignPrintFinished", lastJs());
        assertTrue(MainActivity.sgntFileImage.length() > 0);
    }

    @Test
    public void signThatCannotBeSavedIsNotReturned() {
        startMain();
        // Directories created at tmp.jpg and sign.png block writing those files, so no
        // PrintFinished callback reaches the page and sgntFileImage stays null.
        new File(Environment.getExternalStorageDirectory(), "tmp.jpg").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "sign.png").mkdirs();
        sign("aspn://orderSignAppraisal", FingerSignAppraisalActivity.class, R.id.veryLiner);
        sign("aspn://customerConfirmPrint", FingerSignActivity.class, 0);
        assertTrue(js().stream().noneMatch(j -> j.contains("PrintFinished")));
        assertNull(MainActivity.sgntFileImage);
    }

    @Test
    public void lastGradeRowChosenWins() {
        // Built on its own, without MainActivity or a stroke, to test grade selection only.
        FingerSignAppraisalActivity pad = Robolectric.buildActivity(FingerSignAppraisalActivity.class).setup().get();
        pad.findViewById(R.id.normalLiner).performClick();
        pad.findViewById(R.id.notLiner).performClick();
        // Picking a row hides the previous row's check, so only the last choice shows, and confirm
        // returns its code, 03.
        assertEquals(View.GONE, pad.findViewById(R.id.normalChk).getVisibility());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.notChk).getVisibility());
        pad.findViewById(R.id.signconfirm).performClick();
        assertEquals("03", shadowOf(pad).getResultIntent().getStringExtra("appraisal"));
    }
}
