/*
 * Runs a swipeable guide in a ViewFlipper with a row of position dots. Swiping left advances and
 * swiping right goes back, within bounds, and every swipe refreshes the dots and the controls on
 * the last page. On a normal launch the last page offers a next button and a do-not-repeat
 * checkbox. The checkbox state is saved to shared preferences before MainActivity opens, and a
 * later launch with it set skips the guide. With the appInfo extra, the guide is always shown and
 * ends with a close button. Back asks for confirmation before finishing.
 */
package com.telnevel.cslink.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.telnevel.cslink.R;
import com.telnevel.cslink.base.AspnActivity;

public class SplashActivity extends AspnActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "SplashActivity";

    private Context mContext;
    /**
     * X position of the last finger-down on the flipper. It is compared with the finger-up
     * position to choose the swipe direction.
     */
    private int mStartTouchPosX;
    private ViewFlipper mFlipper;
    private LinearLayout splashGuide;
    private LinearLayout areaPosition;
    private Button btnGoNextStep;
    private Button btnClose;
    private CheckBox chkNotRepeatGuide;

    /**
     * Preferences file holding GUIDE_CHECK, which is true when the user chose not to see the guide
     * again.
     */
    private SharedPreferences splashSp;

    /**
     * Guards btnGoNextStep so that a second tap cannot save the preference and start MainActivity
     * again. It drops to 0 after the first tap.
     */
    private int flag = 1;
    /**
     * Taken from the appInfo extra. It turns off skipping and switches the last page from next
     * plus checkbox to the close button.
     */
    private boolean appInfo = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        init();
    }

    private void init() {

        appInfo = getIntent().getBooleanExtra("appInfo", false);
        mContext = this;
        splashSp = mContext.getSharedPreferences("splash", Context.MODE_PRIVATE);
        mStartTouchPosX = 0;

        splashGuide = (LinearLayout) findViewById(R.id.splashGuide);
        chkNotRepeatGuide = (CheckBox) findViewById(R.id.chkNotRepeatGuide);
        btnGoNextStep = (Button) findViewById(R.id.btnGoNextStep);
        mFlipper = (ViewFlipper) findViewById(R.id.guideFlipper);
        areaPosition = (LinearLayout) findViewById(R.id.areaPosition);
        btnGoNextStep.setOnClickListener(this);
        mFlipper.setOnTouchListener(this);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        Log.i(TAG, "GuideFlag Check : " + splashSp.getBoolean("GUIDE_CHECK", false));
        // Skip the guide when it was dismissed for good, unless opened as app info
        if (splashSp.getBoolean("GUIDE_CHECK", false) && !appInfo) {
            // Runs inside onCreate, so the activity opens MainActivity and finishes at once,
            // before the guide is used.
            goNextStep();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only down and up are compared, and moves in between are ignored. For example, down
            // at 300 and up at 120 is a leftward swipe to the next page, while equal positions
            // change nothing.
            mStartTouchPosX = (int) event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            int endTouchPosX = (int) event.getX();

            if (endTouchPosX < mStartTouchPosX) {
                // 다음페이지로 이동
                if (mFlipper.getDisplayedChild() < mFlipper.getChildCount() - 1)
                    moveNextView();
            } else if (endTouchPosX > mStartTouchPosX) {
                // 이전 페이지로 이동
                if (mFlipper.getDisplayedChild() > 0)
                    movePrevView();
            }

            // 화면 하단 위치 이미지 변경
            displayCurrentImage();
            mStartTouchPosX = endTouchPosX;
        }

        // Consuming the touch keeps the flipper receiving the up event of each gesture.
        return true;
    }

    private void displayCurrentImage() {

        // The cast requires every child of areaPosition to be an ImageView, with dot index
        // matching flipper page index.
        for (int idx = 0; idx < areaPosition.getChildCount(); idx++) {
            ImageView child = (ImageView) areaPosition.getChildAt(idx);
            if (mFlipper.getDisplayedChild() == idx) {
                child.setImageResource(R.drawable.ic_position_selected);
                // Page index 4 is treated as the last guide page. There, a normal launch shows
                // next and the checkbox, while appInfo shows close and hides next.
                if (idx == 4) {
                    if (!appInfo) {
                        btnGoNextStep.setVisibility(View.VISIBLE);
                        chkNotRepeatGuide.setVisibility(View.VISIBLE);
                    } else if (appInfo) {
                        btnClose.setVisibility(View.VISIBLE);
                        btnGoNextStep.setVisibility(View.GONE);
                    }
                } else {
                    // INVISIBLE keeps the layout space of these controls, so the page does not
                    // shift when they reappear.
                    btnGoNextStep.setVisibility(View.INVISIBLE);
                    chkNotRepeatGuide.setVisibility(View.INVISIBLE);
                }
            } else {
                child.setImageResource(R.drawable.ic_position_default);
            }
        }
    }

    private void goNextStep() {
        Intent goMainIntent = new Intent(this, MainActivity.class);
        startActivity(goMainIntent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnGoNextStep:
                if (flag == 1) {
                    if (chkNotRepeatGuide.isChecked()) {
                        // commit writes synchronously, so the choice is stored before MainActivity
                        // starts.
                        splashSp.edit().putBoolean("GUIDE_CHECK", true).commit();
                    } else {
                        splashSp.edit().putBoolean("GUIDE_CHECK", false).commit();
                    }
                    goNextStep();
                    flag = 0;
                }
                break;
            case R.id.btnClose:
                finish();
                break;
        }

    }

    private void moveNextView() {

        // The animations are set on every move because the swipe direction decides which enter and
        // exit animations apply.
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appear_from_right));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appear_to_left));
        mFlipper.showNext();
    }

    private void movePrevView() {

        mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appear_from_left));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.appear_to_right));
        mFlipper.showPrevious();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens the confirmation dialog, and the screen closes only through its confirm
        // button. super is never called, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return false;
    }

    private void finishActivity() {

        // Confirm finishes this activity, and cancel only dismisses the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        ab.setTitle(R.string.application_finish_title);
        ab.setMessage(R.string.application_finish_content).setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
