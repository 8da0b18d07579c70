/*
 * Gives SDK code logging at four levels with a message alone, plus a throwable overload for
 * warnings and errors.
 */
package com.syrilin.androidsdk.common;

/**
 * The SDK's logging: every message goes to android.util.Log under one tag.
 */
public class Log
{
	/**
	 * SendEventServiceTest finds SDK log lines by this exact tag, so renaming it breaks that
	 * lookup.
	 */
	private static final String Tag = "SyriLinSdk";
	
	public static void d(String message)
	{
		android.util.Log.d(Tag, message);
	}
	
	public static void i(String message)
	{
		android.util.Log.i(Tag, message);
	}
	
	public static void w(String message)
	{
		android.util.Log.w(Tag, message);
	}
	
	public static void w(String message, Throwable throwable)
	{
		android.util.Log.w(Tag, message, throwable);
	}
	
	public static void e(String message)
	{
		android.util.Log.e(Tag, message);
	}
	
	public static void e(String message, Throwable throwable)
	{
		android.util.Log.e(Tag, message, throwable);
	}
}
