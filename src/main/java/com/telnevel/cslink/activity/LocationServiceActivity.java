/*
 * Starts location tracking from a supplied context. If neither the network nor the GPS provider is
 * enabled, it shows a toast and logs. Otherwise it builds a LocationService from the current time
 * string, the user key and id from Globals, the location manager and the context, and keeps it in
 * a static field.
 */
package com.telnevel.cslink.activity;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import aspn.mobile.android.util.DateUtil;

import com.telnevel.cslink.R;
import com.telnevel.cslink.location.LocationService;
import com.telnevel.cslink.property.Globals;

public class LocationServiceActivity extends Activity {
    private static final String TAG = "LocationServiceActivity";
    private Context ctx;
    /**
     * Static, so the most recently created service can be reached without an instance. It stays
     * null until a call finds a provider enabled.
     */
    public static LocationService locationService;

    public LocationServiceActivity(Context ctx) {
        this.ctx = ctx;
    }

    public void startLocationService() {
        Globals g = Globals.getInstance();
        LocationManager locationMgr = (LocationManager) this.ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean checkLocationServiceNetwork = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean checkLocationServiceGps = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!checkLocationServiceGps && !checkLocationServiceNetwork) {
            Toast.makeText(ctx, R.string.toast_location_service_off, Toast.LENGTH_LONG).show();
            Log.i(TAG, "내위치 사용이 비활성 상태입니다");
        } else {
            locationService = new LocationService(DateUtil.getNowStr(), g.userKey, g.userId, locationMgr, ctx);
        }
    }
}
