/*
 * Unchecked ClientSideException subtype that has only the implicit no-argument constructor.
 */
package com.syrilin.androidsdk.common.exceptions;

public class ApiKeyNotFoundException
	extends ClientSideException
{
	
}
