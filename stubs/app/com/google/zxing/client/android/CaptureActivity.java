package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the scanner's camera screen. With no camera here, the picture CSLink/qrcode.png
 * under external storage is taken as the camera's frame; its QR code is decoded with zxing core
 * and returned under "quCodeResultUrl". No picture or no code cancels.
 */
public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        Bitmap frame = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/CSLink/qrcode.png");
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra("quCodeResultUrl", text));
            } catch (ReaderException e) {
                Log.i(TAG, "no QR code in the frame");
            }
        }
        finish();
    }
}
