package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.telnevel.cslink.activity.LocationServiceActivity;
import com.telnevel.cslink.activity.MainActivity;
import com.telnevel.cslink.activity.SplashActivity;
import com.telnevel.cslink.property.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 2, 6, 7, 13, 14, 15, 19, 20: aspn:// links handed to the WebView's client. */
public class BridgeTest extends AppHarness {

    /**
     * Application context, used for system services and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void guideLinkOpensAppInfo() {
        startMain();
        link("aspn://guide");
        Intent guide = started();
        assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("appInfo", false));
    }

    @Test
    public void loginKeepsUserPostsPushIdAndStartsLocation() throws Exception {
        startMain();
        // locationOF is set before login and the service slot is emptied, so the assertion below
        // shows that login itself started location reporting.
        MainActivity.locationOF = true;
        LocationServiceActivity.locationService = null;
        link("aspn://login?userId=eng01&userKey=K01");
        assertEquals("eng01", Globals.getInstance().userId);
        assertEquals("K01", main.getSharedPreferences("config", 0).getString("userKey", null));
        assertNotNull(LocationServiceActivity.locationService);
        // Registration and the push-id post run in the background; waitFor polls until the server
        // has stored an id for this user.
        waitFor(() -> server.pushIds.containsKey("eng01"));
        // The stored id is expected to start with the app's package name followed by a colon.
        assertTrue(server.pushIds.get("eng01").startsWith("com.telnevel.cslink:"));
    }

    @Test
    public void attachmentGroupLinksSetAndClearUploadState() {
        startMain();
        link("aspn://receiptFileGrpNo?fileGrpNo=R1");
        assertEquals("R1", MainActivity.receiptFileGrpNo);
        link("aspn://orderFileGrpNo?fileGrpNo=O1");
        assertEquals("O1", MainActivity.orderFileGrpNo);
        // Setting the order group is expected to clear the receipt group, so only one of the two
        // is set at a time.
        assertNull(MainActivity.receiptFileGrpNo);
        link("aspn://sgntFileGrpNo?fileGrpNo=S1");
        link("aspn://matlFileGrpNo?fileGrpNo=M1");
        assertEquals("S1", MainActivity.sgntFileGrpNo);
        assertEquals("M1", MainActivity.matlGrpNo);
        // matlClose is expected to clear only the part group and leave the order group set.
        link("aspn://matlClose");
        assertNull(MainActivity.matlGrpNo);
        assertEquals("O1", MainActivity.orderFileGrpNo);
        MainActivity.uploadFileHashMap.put("img1", new File("x"));
        // A plain link to the main page is expected to reset the remaining groups and empty the
        // upload map.
        link("http://service.example:8080/Cert_mainForm.action");
        assertNull(MainActivity.orderFileGrpNo);
        assertNull(MainActivity.sgntFileGrpNo);
        assertTrue(MainActivity.uploadFileHashMap.isEmpty());
    }

    @Test
    public void groupLinksFromListPagesLoadInWebView() {
        startMain();
        web.loadUrl("http://service.example:8080/Svcl_getMyList.action");
        // On list pages, group links are expected to be left unconsumed (false) with no group set.
        assertFalse(link("aspn://sgntFileGrpNo?fileGrpNo=S1"));
        assertNull(MainActivity.sgntFileGrpNo);
        web.loadUrl("http://service.example:8080/My_getPublicMap.action");
        assertFalse(link("aspn://receiptFileGrpNo?fileGrpNo=R1"));
        assertNull(MainActivity.receiptFileGrpNo);
        // A mailto: link is likewise expected to be left unconsumed.
        assertFalse(link("mailto:cs@mail.example"));
    }

    @Test
    public void notAvailSendsDuringOutImageAsSign() {
        startMain();
        link("aspn://notAvail");
        // Two scripts are expected in order: the satisfaction call, then the sign callback
        // carrying at least 20 Base64 characters.
        assertEquals("javascript: fn_custSatis('04');", js().get(js().size() - 2));
        assertTrue(lastJs().matches("javascript: onOrderSignPrintFinished\\('[A-Za-z0-9+/=]{20,}'\\);"));
        // The same image is expected to be kept in sgntFileImage.
        assertTrue(MainActivity.sgntFileImage.length() > 0);
    }

    @Test
    public void guidanceAndChecklistSavePagePng() {
        startMain();
        link("aspn://guidance");
        link("aspn://checklist");
        for (String dir : new String[] {"CSLinkGuidance", "CSLinkChecklist"}) {
            // Each link is expected to leave exactly one non-empty PNG in its own folder under
            // external storage.
            File[] saved = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().endsWith(".png"));
            assertTrue(saved[0].length() > 0);
        }
    }

    @Test
    public void locationLinkReportsEachPosition() throws Exception {
        startMain();
        Globals.getInstance().userId = "eng02";
        Globals.getInstance().userKey = "K02";
        link("aspn://location");
        assertTrue(MainActivity.locationOF);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        // The fix is injected through the shadow LocationManager; the posted latitude is expected
        // as String.valueOf of the double, here "37.5665".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        // Volley posts on worker threads, so waitFor polls until StubServer has recorded a
        // position.
        waitFor(() -> !server.positions.isEmpty());
        assertEquals("eng02", server.positions.get(0).get("userId"));
        assertEquals("37.5665", server.positions.get(0).get("latitude"));
    }

    @Test
    public void locationWithBothProvidersOffGivesToast() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off before MainActivity starts, so the location link finds
        // none enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startMain();
        // Cleared so that a service left over from an earlier test cannot make the null check
        // below fail.
        LocationServiceActivity.locationService = null;
        link("aspn://location");
        assertEquals(app.getString(R.string.toast_location_service_off), ShadowToast.getTextOfLatestToast());
        assertNull(LocationServiceActivity.locationService);
    }

    private void pickContact(String name, String number) {
        // Registers the contacts authority to answer every query with one name and number row, so
        // looking up the returned data URI reads these values.
        provide(ContactsContract.AUTHORITY, new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, name, number);
        link("aspn://contact");
        shadowOf(dialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds back a phone data URI with id 1; the row provider ignores the id and returns the
        // registered row.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath("1").build()));
    }

    @Test
    public void pickedContactGoesToPage() {
        startMain();
        pickContact("김철수", "010-1234-5678");
        // The dashed number is expected to arrive split into its three parts.
        assertEquals("javascript: fn_contactReturn('김철수','010','1234','5678');", lastJs());
    }

    @Test
    public void contactNumberRules() {
        startMain();
        // A 10-digit number is expected to split 3-3-4, with the apostrophe in the name escaped by
        // a backslash inside the JavaScript string.
        pickContact("O'Neil", "0161234567");
        assertEquals("javascript: fn_contactReturn('O\\'Neil','016','123','4567');", lastJs());
        // An 11-digit number is expected to split 3-4-4.
        pickContact("이영희", "01912345678");
        assertEquals("javascript: fn_contactReturn('이영희','019','1234','5678');", lastJs());
        int calls = js().size();
        // A dashed number starting with 02 is expected to be rejected with a toast and no script,
        // which the unchanged call count confirms.
        pickContact("사무실", "02-123-4567");
        assertEquals("옳지 않은 전화번호 입니다. 전화번호를 확인하시고 다시 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, js().size());
    }

    @Test
    public void scannedQrUrlIsLoaded() throws Exception {
        // Encodes the URL as a 200x200 QR matrix and paints it pixel by pixel into a bitmap, black
        // for set modules and white otherwise.
        BitMatrix code = new QRCodeWriter().encode("http://service.example:8080/Svcl_getSvcBranch.action?svcNo=77", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) frame.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        startMain();
        // Written after startMain, which this test relies on to have created the CSLink folder,
        // since FileOutputStream does not create parent folders.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "CSLink/qrcode.png"));
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        link("aspn://qrcode");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Runs the real CaptureActivity with the app's scan intent, then hands its result code and
        // intent back to MainActivity as the scan result.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The scanned URL is expected to be loaded unchanged.
        assertEquals("http://service.example:8080/Svcl_getSvcBranch.action?svcNo=77", lastJs());
    }
}
