/*
 * Shows a push message as a dialog that can turn the screen on and appear over the lock screen.
 * The message, link and push sequence id come from the intent extras. Close just finishes. View
 * first posts a receipt for this push to the server, then opens MainActivity with the same three
 * values and finishes. The receipt request is asynchronous, so the popup may already be finished
 * when the response arrives.
 */
package com.telnevel.cslink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.telnevel.cslink.api.bean.RetApiBean;
import com.telnevel.cslink.api.request.GsonRequest;
import com.telnevel.cslink.property.Const;
import com.telnevel.cslink.property.Globals;

import java.util.HashMap;
import java.util.Map;

public class PopupActivity extends Activity {

    private String msg;
    private String pushUrl;
    private String pushSeqId; //푸시메시지 아이디

    private static final String TAG = "PopupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags are added before the dialog is shown, so the popup turns the screen on,
        // dismisses the keyguard and shows above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The launching intent must carry extras. A missing key just leaves that field null.
        Bundle bun = getIntent().getExtras();
        String title = bun.getString("title");
        this.msg = bun.getString("msg");
        String photoUrl = bun.getString("photoUrl");
        this.pushUrl = bun.getString("pushUrl");
        this.pushSeqId = bun.getString("pushSeqId");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("사출C/S");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        alertDialog.setMessage(msg).setCancelable(false)
                .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();

                    }
                }).setNegativeButton("보기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The receipt is queued before navigating, and navigation does not wait for its
                // response.
                requestPushReceive();

                Intent goToMainIntent = new Intent(PopupActivity.this, MainActivity.class);
                goToMainIntent.putExtra("pushUrl", pushUrl);
                goToMainIntent.putExtra("msg", msg);
                goToMainIntent.putExtra("pushSeqId", pushSeqId);
                Log.i(TAG, "pushUrl :" + pushUrl + " message : " + msg + " pushSeqId : " + pushSeqId + " ");
                // CLEAR_TOP removes any activities above an existing MainActivity in its task.
                // NEW_TASK lets the start run in a task separate from this popup's.
                goToMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMainIntent);
                finish();
                dialog.dismiss();

            }
        }).show();
    }

    private void requestPushReceive() {
        final Globals g = Globals.getInstance();
        String url = Const.pushReceiver();

        // A new request queue is created on every call and stopped once the request is answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        GsonRequest<RetApiBean> request = new GsonRequest<RetApiBean>(
                Request.Method.POST, url, RetApiBean.class, null,
                new Response.Listener<RetApiBean>() {
                    @Override
                    public void onResponse(RetApiBean retApiBean) {
                        Log.d(TAG, retApiBean.toString());
                        queue.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // getCause can be null, for example for an HTTP error status, in which
                        // case only the message is logged.
                        Log.e(TAG, "푸시 수신여부 송신 실패.", volleyError.getCause());
                        queue.stop();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userKey", g.userKey);
                params.put("pushSeqId", pushSeqId);
                return params;
            }
        };
        queue.add(request);
    }

}
