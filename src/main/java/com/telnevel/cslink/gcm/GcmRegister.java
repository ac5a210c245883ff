/*
 * Obtains a GCM registration id on a new background thread, since register does blocking network
 * I/O, and posts it to the given Handler as a message whose data bundle carries it under
 * registration_id. On IOException only a log line is written and no message is sent, so the
 * handler hears nothing on failure.
 */
package com.telnevel.cslink.gcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * GCM 등록 ID 를 받아 handler 에 registration_id 로 넘긴다
 * */
public class GcmRegister {

    private static final String TAG = "GcmRegister";

    /** GCM 프로젝트 번호 */
    private static final String SENDER_ID = "000000000000";

    private Context mContext;
    private Handler mHandler;

    public GcmRegister(Context ctx, Handler handler) {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = GoogleCloudMessaging.getInstance(mContext).register(SENDER_ID);
                    Bundle bundle = new Bundle();
                    bundle.putString("registration_id", regId);
                    // The Handler delivers the message on its own looper's thread, not on this
                    // worker thread.
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    Log.e(TAG, "GCM 등록 실패", e);
                }
            }
        }).start();
    }
}
