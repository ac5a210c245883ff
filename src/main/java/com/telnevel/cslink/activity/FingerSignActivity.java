/*
 * Collects a finger-drawn signature in a custom view and, on confirm, renders that view into a PNG
 * on external storage and returns the file path to the caller in the SignTag extra. The clear
 * button resets the drawn path. The close button finishes without setting a result, so the caller
 * gets the default canceled result. SignView gathers touch points into one Path and redraws it on
 * a white background after every event.
 */
package com.telnevel.cslink.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.telnevel.cslink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 고객/엔지니어 서명. 확인하면 서명을 파일로 저장하고 그 경로를 SignTag 로 돌려준다. 저장에 실패하면 RESULT_CANCELED.
 */
public class FingerSignActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate and read again by saveSign, which sizes the bitmap from this view's
	 * current width and height, so both must be non-zero when confirm is pressed.
	 */
	private SignView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finger_sign);

		mView = new SignView(this);
		((LinearLayout) findViewById(R.id.contentView)).addView(mView);

		findViewById(R.id.signPopupClose).setOnClickListener(this);
		findViewById(R.id.signclear).setOnClickListener(this);
		findViewById(R.id.signconfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signclear:
			mView.clear();
			break;
		case R.id.signconfirm:
			Intent intent = new Intent();
			String path = saveSign();
			intent.putExtra("SignTag", path);
			// A null path means the write failed; the SignTag extra is still attached, holding
			// null.
			setResult(path != null ? RESULT_OK : RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.signPopupClose:
			finish();
			break;
		}
	}

	/** 서명 화면을 PNG 로 저장하고 경로를 돌려준다 (실패하면 null) */
	private String saveSign() {
		// The file name is fixed, so each confirmed signature overwrites the previous one.
		File f = new File(Environment.getExternalStorageDirectory(), "sign.png");
		Bitmap b = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the view into the bitmap runs its onDraw, so the saved image has the white
		// background as well as the stroke.
		mView.draw(new Canvas(b));
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// The quality value is ignored for PNG, which is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f.getPath();
	}

	private static class SignView extends View {

		private final Path mPath = new Path();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignView(Context c) {
			super(c);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(5);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each ACTION_DOWN starts a new sub-path, so separate strokes are not joined; every
			// other action (move, up, cancel) extends the current stroke to the touch point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPath.moveTo(event.getX(), event.getY());
			} else {
				mPath.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving the MOVE and UP
			// events that follow.
			return true;
		}

		void clear() {
			mPath.reset();
			invalidate();
		}
	}
}
