package com.telnevel.cslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.telnevel.cslink.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 8 and 9: photos from the camera or album go to the page and are uploaded by aspn://regist. */
public class PhotoUploadTest extends AppHarness {

    /** An 80x40 JPEG, left half black and right half white, with the given EXIF orientation. */
    private static File photo(String name, int orientation) throws Exception {
        // Only x below 40 is black, so after a 180 turn the top-left pixel is white.
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // clipRect limits the second drawColor to the left half.
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.BLACK);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written after compressing, because Bitmap.compress writes no EXIF
        // tags.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Chooses the photo dialog's item and answers the other app's screen with the picture (a camera writes it where it was asked to). */
    private Bitmap takePhoto(int item, File picture) throws Exception {
        // The dialog items are used as 0 camera, 1 album and 2 delete.
        link("aspn://photo?imgId=img1");
        shadowOf(dialog()).clickOnItem(item);
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the camera intent carries EXTRA_OUTPUT; the picture is copied there just as a
        // camera would save it.
        if (output != null) Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result's data Uri points at the original picture, which the album path reads.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Matcher sent = Pattern.compile("javascript: photoAlbumReturn\\('(.+)','img1'\\);").matcher(lastJs());
        assertTrue(sent.matches());
        // The page receives base64, so decoding it gives back the bitmap that is measured.
        byte[] jpeg = Base64.decode(sent.group(1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean darkAt(Bitmap bitmap, int x, int y) {
        // Black has red 0 and white has red 255, so 128 separates them despite JPEG noise.
        return Color.red(bitmap.getPixel(x, y)) < 128;
    }

    @Test
    public void albumPhotoIsTurnedSentAndKept() throws Exception {
        startMain();
        Bitmap sent = takePhoto(1, photo("album.jpg", ExifInterface.ORIENTATION_ROTATE_90));
        // ROTATE_90 swaps the sides and the sent image is half size: 80x40 becomes 40x80, then
        // 20x40.
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
        // The turned file is also kept under img1 for a later regist; item 2 tells the page
        // photoDelete and empties the map.
        assertTrue(MainActivity.uploadFileHashMap.get("img1").length() > 0);
        link("aspn://photo?imgId=img1");
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("javascript: photoDelete('img1');", lastJs());
        assertTrue(MainActivity.uploadFileHashMap.isEmpty());
    }

    @Test
    public void cameraPhotoFollowsEachExifOrientation() throws Exception {
        startMain();
        File gallery = photo("gallery.jpg", ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        byte[] galleryBytes = Files.readAllBytes(gallery.toPath());
        // provide answers MediaStore queries with the flipped gallery file's path; the final check
        // shows the camera flow never rewrites that file.
        provide(MediaStore.AUTHORITY, new String[] {MediaStore.Images.ImageColumns.DATA}, gallery.getPath());
        // Each row holds orientation, width, height and whether (2,2) is dark; for example
        // ROTATE_180 stays 40x20 but moves the black half right, so (2,2) is light.
        int[][] expected = {{ExifInterface.ORIENTATION_NORMAL, 40, 20, 1}, {ExifInterface.ORIENTATION_ROTATE_180, 40, 20, 0},
                {ExifInterface.ORIENTATION_ROTATE_270, 20, 40, 0}};
        for (int[] e : expected) {
            Bitmap sent = takePhoto(0, photo("camera" + e[0] + ".jpg", e[0]));
            assertEquals(e[1], sent.getWidth());
            assertEquals(e[2], sent.getHeight());
            assertEquals(e[3] == 1, darkAt(sent, 2, 2));
        }
        // With a matl group set, the next camera photo is kept in matlFileImage.
        link("aspn://matlFileGrpNo?fileGrpNo=M1");
        takePhoto(0, photo("part.jpg", ExifInterface.ORIENTATION_NORMAL));
        assertTrue(MainActivity.matlFileImage.length() > 0);
        assertTrue(Arrays.equals(galleryBytes, Files.readAllBytes(gallery.toPath())));
    }

    @Test
    public void receiptPhotosAreUploadedUnderTheirGroup() throws Exception {
        startMain();
        link("aspn://receiptFileGrpNo?fileGrpNo=R9");
        // Files go straight into the static map, skipping the photo dialog.
        MainActivity.uploadFileHashMap.put("img1", photo("r1.jpg", 1));
        MainActivity.uploadFileHashMap.put("img2", photo("r2.jpg", 1));
        link("aspn://regist");
        // fn_submit(0) follows a successful upload; both files are stored under R9, and
        // receiptFileGrpNo is then cleared.
        waitFor(() -> lastJs().equals("javascript: fn_submit(0);"));
        assertEquals(2, server.uploads.get("R9").size());
        assertNull(MainActivity.receiptFileGrpNo);
        link("aspn://receiptFileGrpNo?fileGrpNo=R8");
        MainActivity.uploadFileHashMap.put("img1", photo("r3.jpg", 1));
        MainActivity.uploadFileHashMap.put("img2", photo("r4.jpg", 1));
        // Binding and then closing a socket gives a local port with nothing listening, so proxied
        // uploads fail to connect.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        js().clear();
        link("aspn://regist");
        waitFor(() -> "이미지전송에 문제가 발생하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the page gets no script, only the toast, and the files stay in place for the
        // retry below.
        assertTrue(js().isEmpty());
        // Restoring the proxy and sending regist again uploads the same two files under R8.
        server.useAsProxy();
        link("aspn://regist");
        waitFor(() -> !js().isEmpty());
        assertEquals(2, server.uploads.get("R8").size());
    }

    @Test
    public void orderPhotosThenSignAreUploaded() throws Exception {
        startMain();
        link("aspn://orderFileGrpNo?fileGrpNo=O9");
        link("aspn://sgntFileGrpNo?fileGrpNo=S9");
        link("aspn://notAvail");
        MainActivity.uploadFileHashMap.put("img1", photo("o1.jpg", 1));
        link("aspn://regist");
        waitFor(() -> lastJs().equals("javascript: fn_submit(0);"));
        // One order photo is stored under O9 and one sign image under S9, and sgntFileImage is
        // cleared afterwards.
        assertEquals(1, server.uploads.get("O9").size());
        assertEquals(1, server.uploads.get("S9").size());
        assertNull(MainActivity.sgntFileImage);
    }

    @Test
    public void registWithoutFilesSubmitsAtOnce() {
        startMain();
        link("aspn://receiptFileGrpNo?fileGrpNo=R1");
        link("aspn://regist");
        // With no files, regist submits fn_submit(0) at once and clears the group number.
        assertEquals("javascript: fn_submit(0);", lastJs());
        assertNull(MainActivity.receiptFileGrpNo);
        js().clear();
        link("aspn://orderFileGrpNo?fileGrpNo=O1");
        link("aspn://sgntFileGrpNo?fileGrpNo=S1");
        link("aspn://regist");
        assertEquals("javascript: fn_submit(0);", lastJs());
        assertNull(MainActivity.orderFileGrpNo);
        js().clear();
        link("aspn://orderFileGrpNo?fileGrpNo=O2");
        link("aspn://sgntFileGrpNo?fileGrpNo=S2");
        link("aspn://matlFileGrpNo?fileGrpNo=M2");
        link("aspn://regist");
        // With a matl group also set and no files, nothing is submitted.
        assertTrue(js().isEmpty());
    }

    @Test
    public void refusedUploadSubmitsFailure() throws Exception {
        startMain();
        link("aspn://receiptFileGrpNo?fileGrpNo=R2");
        MainActivity.sgntFileImage = photo("s.jpg", 1);
        link("aspn://regist");
        waitFor(() -> !js().isEmpty() && lastJs().startsWith("javascript: fn_submit"));
        // fn_submit(1) reports the failure, and nothing is stored under R2.
        assertEquals("javascript: fn_submit(1);", lastJs());
        assertNull(server.uploads.get("R2"));
    }
}
