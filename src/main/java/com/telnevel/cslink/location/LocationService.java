/*
 * Listens for location updates from the GPS and network providers that are enabled at
 * construction, and posts each reported position to the server's location endpoint through a
 * Volley queue. The constructor registers this object itself as the listener, so creating it
 * starts reporting. If neither provider is on, nothing is registered and no position is ever sent.
 * Each post carries the user key and id, latitude, longitude, the startDt given at construction
 * and the current time as yyyyMMddHHmmss.
 */
package com.telnevel.cslink.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import aspn.mobile.android.util.DateUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.telnevel.cslink.api.bean.LocationApiBean;
import com.telnevel.cslink.api.request.GsonRequest;
import com.telnevel.cslink.api.response.CommonErrorListener;
import com.telnevel.cslink.property.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * 켜진 위치 제공자로부터 위치를 받아 서버로 전송한다
 * */
public class LocationService implements LocationListener {

	private static final String TAG = "LocationService";

	/**
	 * Asks for updates no more often than every 60,000 ms, which the provider treats as a hint; a
	 * MIN_DISTANCE of 0 adds no movement threshold.
	 */
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 0;

	private String startDt;
	private String userKey;
	private String userId;
	private Context mContext;
	private RequestQueue mQueue;

	public LocationService(String startDt, String userKey, String userId, LocationManager locationMgr, Context ctx) {
		this.startDt = startDt;
		this.userKey = userKey;
		this.userId = userId;
		this.mContext = ctx;
		this.mQueue = Volley.newRequestQueue(ctx);

		if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		}
		// With both providers on, this listener is registered twice, so fixes from each provider
		// are posted separately.
		if (locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		String url = Const.LOCATION_REST_URL + "location";

		GsonRequest<LocationApiBean> request = new GsonRequest<LocationApiBean>(Request.Method.POST, url, LocationApiBean.class, null,
				new Response.Listener<LocationApiBean>() {
					@Override
					public void onResponse(LocationApiBean response) {
						Log.i(TAG, response.toString());
					}
				}, new CommonErrorListener(mContext)) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the form body for sending, so time holds
				// the send time rather than the time of the fix.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userKey", userKey);
				params.put("userId", userId);
				params.put("latitude", String.valueOf(location.getLatitude()));
				params.put("longitude", String.valueOf(location.getLongitude()));
				params.put("startDt", startDt);
				params.put("time", DateUtil.getNowStr());
				return params;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Provider changes after construction are ignored; which providers report is decided only in
	 * the constructor.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
