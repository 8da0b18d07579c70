package com.syrilin.androidsdk.common;

import android.content.Context;

/**
 * Keeps the host app's application context, set by SyriLinMain.init.
 */
public class CurrentContextStorage
{
	private static Context _appContext;
	
	public static Context getAppContext()
	{
		return _appContext;
	}
	
	public static void setAppContext(Context context)
	{
		_appContext = context;
	}
}
