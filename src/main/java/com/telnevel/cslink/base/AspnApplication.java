/*
 * Application subclass whose onCreate adds nothing; AspnActivity casts getApplication to this
 * type.
 */
package com.telnevel.cslink.base;

import android.app.Application;

public class AspnApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
