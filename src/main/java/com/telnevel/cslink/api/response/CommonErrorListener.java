/*
 * Volley error listener that only logs the error's message under its tag. It retries nothing and
 * tells the code that made the request nothing.
 */
package com.telnevel.cslink.api.response;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CommonErrorListener implements Response.ErrorListener {

	private static final String TAG = "CommonErrorListener";

	private Context mContext;
	
	public CommonErrorListener(Context ctx) {
		this.mContext = ctx;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e(TAG, "Error Message: " + error.getMessage());
	}
}
