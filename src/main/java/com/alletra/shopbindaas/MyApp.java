package com.alletra.shopbindaas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The application: hands out its context to code without one and remembers the activity in front.
 */
public class MyApp extends Application {

	private static Context context;
	private Activity mCurrentActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context Context() {
		return context;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}
}
