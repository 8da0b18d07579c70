/*
 * Checked exception for errors in the server's reply or its handling, which can carry a status
 * code that also prefixes the message.
 */
package com.syrilin.androidsdk.common.exceptions;

public class ServerSideException extends Exception
{
	private static final long serialVersionUID = -2772478004641855026L;

	/**
	 * Stays 0 unless the status-code constructor is used.
	 */
	private int mStatusCode;
	
	public ServerSideException()
	{
	}
	
	public ServerSideException(String message, int statusCode)
	{
		// For example, status 500 with message "fail" gives "500 : fail".
		super(Integer.toString(statusCode) + " : " + message);
		mStatusCode = statusCode;
	}
	
	public ServerSideException(String message, Throwable throwable)
	{
		super(message,throwable);
	}
	
	public ServerSideException(String message)
	{
		super(message);
	}
	
	public int getStatusCode()
	{
		return mStatusCode;
	}
}
