package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-reporting SDK: the reporting service is not rebuilt here, so a
 * session start is only logged.
 */
public class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    public static void initAndStartSession(Context ctx, String apiKey) {
        Log.i(TAG, "session started for " + ctx.getPackageName());
    }
}
