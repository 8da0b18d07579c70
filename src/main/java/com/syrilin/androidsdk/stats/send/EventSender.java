/*
 * Declares a sender lifecycle: init, then send single events that may fail with network or server
 * errors, then dispose.
 */
package com.syrilin.androidsdk.stats.send;

import com.syrilin.androidsdk.common.exceptions.ServerSideException;
import com.syrilin.androidsdk.stats.Event;

import java.io.IOException;

public interface EventSender
{
	public void init();
	public void sendEvent(Event event) throws ServerSideException, IOException;
	public void dispose();
}
