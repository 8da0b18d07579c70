package com.syrilin.androidsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils
{
	/**
	 * Copies every key of from into to; a key present in both takes the value of from.
	 */
	public static void copyJson(JSONObject from, JSONObject to) throws JSONException
	{
		Iterator<String> keys = from.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}
	
	/**
	 * @return bytes free for the app on internal storage
	 */
	public static long getAvailableInternalMemory()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
	
	/**
	 * @return true when the device has a connected network
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
