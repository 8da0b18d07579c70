/*
 * Unchecked exception for failures on the device side, such as a missing network, so callers need
 * not declare it. Its constructors pass message and cause on to RuntimeException.
 */
package com.syrilin.androidsdk.common.exceptions;

public class ClientSideException extends RuntimeException
{
	public ClientSideException() { }
	
	public ClientSideException(String message, Throwable throwable)
	{
		super(message,throwable);
	}
	
	public ClientSideException(String message)
	{
		super(message);
	}
	
	public ClientSideException(Throwable throwable)
	{
		super(throwable);
	}
}
