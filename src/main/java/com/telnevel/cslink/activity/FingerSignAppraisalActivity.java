/*
 * Collects a finger-drawn signature and a three-way satisfaction choice, then returns them to the
 * caller. MyView keeps an off-screen bitmap: touch events build a smoothed path that onDraw shows
 * live, and lifting the finger commits it to the bitmap. Tapping one of the three rows highlights
 * that row, dims the other two and sets SATISFY_GRADE to 01, 02 or 03. Confirm is refused with a
 * dialog while the grade is still 00. The back key and the close icon finish without setting a
 * result.
 */
package com.telnevel.cslink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevel.cslink.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad with a satisfaction grade. On confirm it saves the drawn view to a file and
 * returns RESULT_OK with the path under SignTag and the grade under appraisal, or RESULT_CANCELED
 * when the file could not be saved.
 */
public class FingerSignAppraisalActivity extends Activity implements View.OnClickListener{

	/**
	 * Drawing surface created in init and added to contentView. onClick calls into it to clear and
	 * to save.
	 */
	private MyView mView;

	/**
	 * Stroke paint shared with MyView for both the live path and committed strokes.
	 */
	private Paint mPaint;

	private ImageView normalChk;
	private ImageView veryChk;
	private ImageView notChk;
	
	private LinearLayout normalLiner;
	private LinearLayout veryLiner;
	private LinearLayout notLiner;
	
	private TextView txtNormal;
	private TextView txtVery;
	private TextView txtNot;
	
	/**
	 * Selected satisfaction grade. 00 means no row has been chosen yet, and the row handlers in
	 * onClick overwrite it.
	 */
	private String SATISFY_GRADE = "00";
	
	/**
	 * Hex colours parsed by Color.parseColor: the first is for the selected row's label, the
	 * second for the labels of the other rows.
	 */
	private String strOnColor = "#319ed6";
	private String strOffColor = "#000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finger_sign_appraisal);
		init();
	}

	private void init() {
		 
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenwidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentView);
		
		// The drawing view is as wide as the screen and three quarters of its height, and this
		// also fixes the size of MyView's backing bitmap. For example, a 1080x1920 display gives a
		// 1080x1440 bitmap.
		mView = new MyView(this, screenwidth, (int)(screenHeight * 0.75f));		
		contentView.addView(mView);
		
		//------------------------------------------------------------------------------------
		normalChk = (ImageView)findViewById(R.id.normalChk);
		veryChk = (ImageView)findViewById(R.id.veryChk);
		notChk = (ImageView)findViewById(R.id.notChk);
		
		txtNormal = (TextView)findViewById(R.id.txtNormal);
		txtVery = (TextView)findViewById(R.id.txtVery);
		txtNot = (TextView)findViewById(R.id.txtNot);
		
		normalLiner = (LinearLayout)findViewById(R.id.normalLiner);
		veryLiner = (LinearLayout)findViewById(R.id.veryLiner);
		notLiner = (LinearLayout)findViewById(R.id.notLiner);
		
		normalLiner.setOnClickListener(this);
		veryLiner.setOnClickListener(this);
		notLiner.setOnClickListener(this);
		//-------------------------------------------------------------------------------------
		
		ImageView signcancle = (ImageView)findViewById(R.id.signPopupClose);
		signcancle.setOnClickListener(this);
		
		Button signclear = (Button)findViewById(R.id.signclear);
		signclear.setOnClickListener(this);
		
		Button signconfirm = (Button)findViewById(R.id.signconfirm);
		signconfirm.setOnClickListener(this);
		
		

		// mPaint is built after mView is added, but MyView reads it only while drawing or handling
		// touches, which happens after onCreate returns.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5);
	}

	/**
	 * Back finishes without calling setResult, so the caller gets RESULT_CANCELED with no data.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnValue;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			finish();
			returnValue = true;
			break;
		}

		default: {
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}

		}

		return returnValue;
	}



	/**
	 * Changes the colour of the shared paint. The live path and strokes committed after this call
	 * use the new colour, while strokes already in the bitmap keep theirs.
	 */
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Completed strokes live in mBitmap, drawn through mCanvas, while the stroke in progress lives
	 * in mPath until the finger lifts.
	 */
	public class MyView extends View {

		/**
		 * Minimum movement, in pixels along either axis, before a move event extends the path.
		 * Smaller jitter is ignored.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private float mX, mY;
		private Path mPath;

		private final Paint mBitmapPaint;
		private final Bitmap mBitmap;
		private final Canvas mCanvas;

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		public MyView(Context c, int width, int height) {
			super(c);

			// The bitmap size comes from the constructor arguments rather than the laid-out size,
			// and it is not reallocated later, because onSizeChanged only calls through to super.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Paint order is a white fill, then the committed strokes, then the in-progress path
			// on top.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

			canvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves to the midpoint between the last accepted point and the new one, using
				// the last point as the control point. For example, last (10,10) and new (20,14)
				// give a curve ending at (15,12), with (20,14) becoming the next control point.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Closes the stroke at the last accepted point, so a final movement below the
			// tolerance is not added.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}
		
		/**
		 * Returns the saved file path, or null if the bitmap allocation runs out of memory or the
		 * file could not be written.
		 */
		private String getImageOnSurface() {
			
			// The empty string is always replaced: saveView returns either a path or null, and the
			// catch sets null.
			String rst = "";
			
			try {
				rst = saveView( mView);
				
			} catch (OutOfMemoryError e) {
				rst = null;
			}
			
			return rst;
		}


		/**
		 * Renders the view into a new bitmap and writes it as PNG to tmp.jpg on external storage.
		 * Exceptions during the write are caught, and null is returned.
		 */
		private	String saveView(View view) {
					
			File f = null;
			// The snapshot matches the view's laid-out size. Drawing the view into it captures the
			// white background, the committed strokes and any live path.
			Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

			if (b != null) {

				try {
					// Each save writes the same fixed name in the external storage root, replacing
					// the previous signature file.
					String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.jpg";
					f = new File(tmpPath);
					Canvas c = new Canvas(b);
					view.draw(c);
					FileOutputStream fos = new FileOutputStream(f);

					if (fos != null) {
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						b.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					}
				} catch (Exception e) {
					return null;
				}

			}

			return f.getPath();
		}

		
		@SuppressLint("WrongCall")
		private void clearSurface() {
			// Calling onDraw with mCanvas fills the backing bitmap white, which wipes the
			// committed strokes. invalidate then redraws the view blank.
			onDraw(mCanvas);
	        invalidate();

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each down, move and up step invalidates, so the live path is redrawn as the
				// finger moves.
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Consuming every event keeps this view receiving the move and up events of each
			// gesture.
			return true;
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signclear:
			mView.clearSurface();
			break;
		case R.id.signconfirm:
			// A grade still at 00 means no row was tapped, so confirm only shows a notice and the
			// screen stays open.
			if( SATISFY_GRADE.equalsIgnoreCase("00")) {
				
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				
				ab.setTitle(R.string.dialog_customer_satisfy_title);
				
				ab.setMessage(R.string.dialog_customer_satisfy_content).setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				
				
			} else {
				
				// When the path is null, the result is RESULT_CANCELED, but the intent still
				// carries the grade and a null SignTag.
				String filePath = mView.getImageOnSurface();
				
				Intent intent = new Intent();
				intent.putExtra("SignTag", filePath);
				intent.putExtra("appraisal", SATISFY_GRADE);
				
				FingerSignAppraisalActivity.this.setResult(filePath != null ? RESULT_OK : RESULT_CANCELED, intent);
				FingerSignAppraisalActivity.this.finish();
			}
			
			break;
		case R.id.signPopupClose:
			finish();
			break;
		// Each row case sets all three rows explicitly, so exactly one looks selected, and then
		// stores that row's grade code.
		case R.id.normalLiner :
			normalLiner.setBackgroundResource(R.drawable.bt_b_on1);
			normalChk.setVisibility(View.VISIBLE);
			txtNormal.setTextColor(Color.parseColor(strOnColor));
			
			veryLiner.setBackgroundResource(R.drawable.bt_w_off1);
			veryChk.setVisibility(View.GONE);
			txtVery.setTextColor(Color.parseColor(strOffColor));
			
			notLiner.setBackgroundResource(R.drawable.bt_w_off1);
			notChk.setVisibility(View.GONE);
			txtNot.setTextColor(Color.parseColor(strOffColor));
			
			SATISFY_GRADE = "01";
			break;
			
		case R.id.veryLiner :
			normalLiner.setBackgroundResource(R.drawable.bt_w_off1);
			normalChk.setVisibility(View.GONE);
			txtNormal.setTextColor(Color.parseColor(strOffColor));
			
			veryLiner.setBackgroundResource(R.drawable.bt_b_on1);
			veryChk.setVisibility(View.VISIBLE);
			txtVery.setTextColor(Color.parseColor(strOnColor));
			
			notLiner.setBackgroundResource(R.drawable.bt_w_off1);
			notChk.setVisibility(View.GONE);
			txtNot.setTextColor(Color.parseColor(strOffColor));
			
			SATISFY_GRADE = "02";
			break;
			
		case R.id.notLiner :
			normalLiner.setBackgroundResource(R.drawable.bt_w_off1);
			normalChk.setVisibility(View.GONE);
			txtNormal.setTextColor(Color.parseColor(strOffColor));
			
			veryLiner.setBackgroundResource(R.drawable.bt_w_off1);
			veryChk.setVisibility(View.GONE);
			txtVery.setTextColor(Color.parseColor(strOffColor));
			
			notLiner.setBackgroundResource(R.drawable.bt_b_on1);
			notChk.setVisibility(View.VISIBLE);
			txtNot.setTextColor(Color.parseColor(strOnColor));
			
			SATISFY_GRADE = "03";
			break;
			

		}

	}


}
