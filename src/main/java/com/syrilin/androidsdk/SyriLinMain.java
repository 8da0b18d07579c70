package com.syrilin.androidsdk;

import android.content.Context;
import android.content.Intent;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.CurrentContextStorage;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.exceptions.ApiKeyNotFoundException;
import com.syrilin.androidsdk.stats.EventTracker;
import com.syrilin.androidsdk.stats.EventTrackerImpl;
import com.syrilin.androidsdk.stats.send.SendEventService;

/**
 * The SDK's start: the host app calls init once, then tracks events through getEventTracker.
 */
public class SyriLinMain
{
	private static EventTracker _tracker;
	private static boolean _inited;
	
	/**
	 * Loads the settings from the app's manifest meta-data, creates the event tracker and starts
	 * SendEventService to resend backups of earlier failed sends.
	 * @throws ApiKeyNotFoundException when the app alias or secret is missing
	 */
	public static void init(Context context)
	{
		Context appContext = context.getApplicationContext();
		CurrentContextStorage.setAppContext(appContext);
		ClientConfig.load(appContext);
		if (ClientConfig.getAppAlias() == null || ClientConfig.getSecret() == null)
		{
			Log.e("App alias or secret not found in the manifest meta-data");
			throw new ApiKeyNotFoundException();
		}
		_tracker = new EventTrackerImpl();
		_inited = true;
		appContext.startService(new Intent(appContext, SendEventService.class));
	}
	
	public static boolean inited()
	{
		return _inited;
	}
	
	public static EventTracker getEventTracker()
	{
		return _tracker;
	}
}
