/*
 * Sets up the shared AppServices when the app process starts, and clears its caches when the
 * system reports low memory.
 */
package com.renlaro.rider.droidnet;

import android.app.Application;

import core.AppServices;

import util.AppLog;

public class DroidApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppServices.initialize(this);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		AppLog.log("onLowMemory", "onLowMemory");
		AppServices.getInstance().clearCaches();
	}
}
