package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.telnevel.cslink.activity.MainActivity;

import org.junit.Test;

/** Job 21: imageUp / imageDown links and the Back key's branches in MainActivity.onKeyDown. */
public class BackKeyTest extends AppHarness {

    private static final String SERVICE = "http://service.example:8080/";

    /**
     * Sets the WebView's current URL to the given page and fakes whether it has history, since the
     * shadow keeps none.
     */
    private void on(String page, boolean canGoBack) {
        web.loadUrl(SERVICE + page);
        shadowOf(web).setCanGoBack(canGoBack);
    }

    private boolean back() {
        // Returns onKeyDown's result; detailAndListPagesGoBackToTheirTargets expects false for
        // pages that jump to a parent.
        boolean handled = main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return handled;
    }

    private String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    @Test
    public void enlargedImageClosesOnBack() {
        startMain();
        link("aspn://imageUp");
        assertEquals("up", MainActivity.imageUp);
        on("Svcl_getSvcBranch.action", true);
        // With imageUp set, Back is expected to close the enlarged image by script and clear the
        // flag, even though the WebView has history.
        back();
        assertEquals("javascript: fn_imgPopRemove();", lastJs());
        assertNull(MainActivity.imageUp);
        link("aspn://imageUp");
        // imageDown alone is also expected to clear the flag that imageUp just set.
        link("aspn://imageDown");
        assertNull(MainActivity.imageUp);
    }

    @Test
    public void mainPageAndPageWithoutHistoryAskToQuit() {
        startMain();
        on("Cert_mainForm.action", true);
        back();
        assertEquals(main.getString(R.string.application_finish_title), dialogTitle());
        // Choosing the negative button is expected to keep the activity running.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        on("Svcl_getSvcDetail.action", false);
        // Dismissing first means the isShowing check below can only pass if Back opens a new quit
        // dialog on a page without history.
        dialog().dismiss();
        back();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void partRequestPopupClosesOnBack() {
        startMain();
        link("aspn://matlFileGrpNo?fileGrpNo=M3");
        on("Svcl_getSvcBranch.action", true);
        back();
        assertEquals("javascript: fn_adCloseMatlPopup();", lastJs());
        assertNull(MainActivity.matlGrpNo);
    }

    @Test
    public void receiptAndOrderEntriesAskBeforeLeaving() {
        startMain();
        link("aspn://receiptFileGrpNo?fileGrpNo=R3");
        on("Svcl_getSvcBranch.action", true);
        back();
        assertEquals(main.getString(R.string.dialog_receipt_insert_exit_title), dialogTitle());
        // The positive answer is expected to clear the receipt group and call goBack on the
        // WebView exactly once.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(MainActivity.receiptFileGrpNo);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        link("aspn://orderFileGrpNo?fileGrpNo=O3");
        on("Svcl_getSvcBranch.action", true);
        back();
        assertEquals(main.getString(R.string.dialog_order_insert_exit_title), dialogTitle());
        // The receipt group was already cleared, so on this insert form the page itself is
        // expected to pick the receipt prompt over the order one.
        on("Svcr_insertSvcrForm.action", true);
        back();
        assertEquals(main.getString(R.string.dialog_receipt_insert_exit_title), dialogTitle());
    }

    @Test
    public void detailAndListPagesGoBackToTheirTargets() {
        startMain();
        // Pairs of current page and the URL that Back is expected to load in its place.
        String[][] targets = {{"Svcl_getSvcBranch.action", "Cert_mainForm.action"}, {"Ntce_getList.action", "My_getPublicMap.action"},
                {"My_getPublicMap.action", "Cert_mainForm.action"}, {"Board_getList.action", "My_getPublicMap.action"},
                {"Board_getSrcDetailInfo.action", "Board_getList.action"}};
        for (String[] target : targets) {
            on(target[0], true);
            // The key is expected to be reported as unhandled (false) while the paired target is
            // still loaded.
            assertFalse(back());
            assertEquals(SERVICE + target[1], lastJs());
        }
    }

    @Test
    public void hardwareKeysAreHeld() {
        startMain();
        // Menu and volume keys are expected to be consumed (true) without finishing the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(main.isFinishing());
    }
}
