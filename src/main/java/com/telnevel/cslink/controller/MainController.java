/*
 * Fetches the init-connection data and stores its app values in shared state. requestInitConnData
 * builds a GET GsonRequest for Const.getInitConn, typed to InitConnApiBean, and adds it to the
 * Volley queue the caller supplied. The method returns at once, and the listeners run later when
 * the response or error is delivered. A response whose retCd is "0" goes to isSave, which copies
 * the app URL, version and update flag into the Inits singleton; any other code is dropped.
 * Network failures go to NetworkError, which logs them together with their cause.
 */
package com.telnevel.cslink.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnevel.cslink.api.bean.InitConnApiBean;
import com.telnevel.cslink.api.request.GsonRequest;
import com.telnevel.cslink.property.Const;
import com.telnevel.cslink.property.Globals;
import com.telnevel.cslink.property.Inits;

/**
 * 전체 메인 ViewController
 * */
public class MainController {

	private static final String TAG = "MainViewController";

	private Context mContext;
	private RequestQueue mQueue;
	private Globals g;

	public MainController(Context ctx, RequestQueue queue) {
		this.mContext = ctx;
		this.mQueue = queue;
		this.g = Globals.getInstance();
	}

	/** ConnInit 요청 */
	public void requestInitConnData() {
		String url = Const.getInitConn();
		
		GsonRequest<InitConnApiBean> request = new GsonRequest<InitConnApiBean>(Method.GET, url, InitConnApiBean.class, null, new Response.Listener<InitConnApiBean>() {
			@Override
			public void onResponse(InitConnApiBean response) {
				//code가 0이면..
				if("0".equalsIgnoreCase(response.getRetCd())) {
					// Any other retCd leaves Inits unchanged. Calling equalsIgnoreCase on the
					// literal means a null retCd is treated as a failure instead of throwing.
					isSave(response);
				}
			}
		}, new NetworkError(mContext, url));
		mQueue.add(request);
	}

	private void isSave(InitConnApiBean result) {
		//Inits 갱신
		Inits i = Inits.getInstance();
		i.appUrl = result.getAppUrl();
		i.appVer = result.getAppVer();
		i.updNcssYn = result.getUpdNessYn();
		
		Log.i(TAG, "AppUrl : " + i.appUrl 
				+ " AppVer : " + i.appVer 
				+ " updNcssYn : " + i.updNcssYn);
	}

	private class NetworkError implements Response.ErrorListener {

		private Context ctx;
		private String url;
		
		public NetworkError(Context ctx, String url) {
			this.ctx = ctx;
			this.url = url;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, "onErrorResponse" + error.getMessage(), error.getCause());
			
			Exception ex = new Exception(url  + "[" + error.getMessage() + "]");
		}
	}
}
