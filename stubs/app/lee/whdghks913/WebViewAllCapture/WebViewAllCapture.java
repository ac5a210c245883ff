package lee.whdghks913.WebViewAllCapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the third-party page-capture library: draws the WebView into a bitmap and writes
 * it as a PNG file.
 */
public class WebViewAllCapture {

    /** Answers whether the file was written. */
    public boolean onWebViewAllCapture(WebView view, String dir, String fileName) {
        // A WebView without a frame of its own (Robolectric's keeps none) is drawn at its window's size.
        View frame = view.getWidth() > 0 && view.getHeight() > 0 ? view : view.getRootView();
        if (frame.getWidth() == 0 || frame.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return written;
        } catch (IOException e) {
            return false;
        }
    }
}
