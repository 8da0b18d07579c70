package com.syrilin.androidsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import java.util.UUID;

/**
 * The SDK's settings. Alias, secret and statistics URL come from the host app's manifest
 * meta-data; the user id is made once and kept in SharedPreferences; the session is new at each
 * load.
 */
public class ClientConfig
{
	private static final String AppAliasKey = "com.syrilin.androidsdk.AppAlias";
	private static final String SecretKey = "com.syrilin.androidsdk.Secret";
	private static final String StatisticsUrlKey = "com.syrilin.androidsdk.StatisticsUrl";
	private static final String PreferencesName = "com.syrilin.androidsdk";
	private static final String UserKey = "user";
	/**
	 * Below this many free bytes of internal memory no backup file is written.
	 */
	private static final long StopBackupCriteria = 5 * 1024 * 1024;
	/**
	 * Backup files together are trimmed to this many bytes.
	 */
	private static final long MaxBackupSize = 1024 * 1024;
	
	private static String _appAlias;
	private static String _secret;
	private static String _statisticsUrl;
	private static String _appVersion;
	private static String _user;
	private static String _session;
	
	/**
	 * Loads every setting. A missing alias or secret is left null.
	 */
	public static void load(Context context)
	{
		loadAppAlias(context);
		_secret = getMetaData(context, SecretKey);
		try
		{
			_appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException ex)
		{
			Log.e("Can't read app version", ex);
		}
		SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
		_user = preferences.getString(UserKey, null);
		if (_user == null)
		{
			_user = UUID.randomUUID().toString();
			preferences.edit().putString(UserKey, _user).apply();
		}
		_session = UUID.randomUUID().toString();
	}
	
	/**
	 * Loads the app alias and the statistics URL, all that sending needs.
	 */
	public static void loadAppAlias(Context context)
	{
		_appAlias = getMetaData(context, AppAliasKey);
		_statisticsUrl = getMetaData(context, StatisticsUrlKey);
	}
	
	private static String getMetaData(Context context, String key)
	{
		try
		{
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(key);
		}
		catch (NameNotFoundException ex)
		{
			Log.e("Can't read meta-data " + key, ex);
			return null;
		}
	}
	
	public static String getAppAlias()
	{
		return _appAlias;
	}
	
	public static String getSecret()
	{
		return _secret;
	}
	
	public static String getStatisticsUrl()
	{
		return _statisticsUrl;
	}
	
	public static String getAppVersion()
	{
		return _appVersion;
	}
	
	public static String getUser()
	{
		return _user;
	}
	
	public static String getSession()
	{
		return _session;
	}
	
	public static long getStopBackupCriteria()
	{
		return StopBackupCriteria;
	}
	
	public static long getMaxBackupSize()
	{
		return MaxBackupSize;
	}
}
