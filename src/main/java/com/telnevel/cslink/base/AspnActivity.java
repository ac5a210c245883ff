package com.telnevel.cslink.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bugsense.trace.BugSenseHandler;
import com.telnevel.cslink.utils.AspnToast;

public abstract class AspnActivity extends Activity {

	/**
	 * Created in onCreate, so subclasses must call super.onCreate before using it.
	 */
	protected RequestQueue mQueue;
	protected AspnToast toast;
	protected AspnApplication app;
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//BugSense
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
		//Volley
		mQueue = Volley.newRequestQueue(getApplicationContext());
		
		//Toast
		toast = new AspnToast(getApplicationContext());
		
		//Application
		app = (AspnApplication) getApplication();
		
	}

	/**
	 * cancelAll with the application context cancels only requests tagged with that object; stop
	 * then ends the queue's dispatcher threads.
	 */
	@Override
	protected void onDestroy() {
		// Cancel All Worker
		mQueue.cancelAll(getApplicationContext());		
		mQueue.stop();
		super.onDestroy();
	}
}
