package com.syrilin.androidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;

import com.syrilin.androidsdk.stats.EventQueue;
import com.syrilin.androidsdk.stats.EventTracker;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Sets the host app's and the device's state as a test needs it.
 */
public class SdkTestSupport
{
	public static final String Alias = "demo-app";
	public static final String Secret = "demo-secret";
	public static final String Version = "2.5";
	
	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}
	
	/**
	 * Sets the host app's manifest meta-data (a null value is left out) and its version name, and
	 * leaves the SDK not inited.
	 */
	public static void setAppSettings(String alias, String secret, String statisticsUrl) throws Exception
	{
		Bundle metaData = new Bundle();
		if (alias != null)
		{
			metaData.putString("com.syrilin.androidsdk.AppAlias", alias);
		}
		if (secret != null)
		{
			metaData.putString("com.syrilin.androidsdk.Secret", secret);
		}
		metaData.putString("com.syrilin.androidsdk.StatisticsUrl", statisticsUrl);
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		info.applicationInfo.metaData = metaData;
		info.versionName = Version;
		Field inited = SyriLinMain.class.getDeclaredField("_inited");
		inited.setAccessible(true);
		inited.setBoolean(null, false);
	}
	
	public static void setFreeInternalMemory(int blocks)
	{
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2, blocks, blocks);
	}
	
	/**
	 * Robolectric's device starts with a connected network; this takes it away.
	 */
	public static void setNoNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}
	
	public static EventQueue queueOf(EventTracker tracker) throws Exception
	{
		Field queue = tracker.getClass().getDeclaredField("_queue");
		queue.setAccessible(true);
		return (EventQueue) queue.get(tracker);
	}
}
