/*
 * Builds an event from a type, an optional experiment level and data, and signs it with an MD5 hex
 * digest over config values and event fields. It then hands the event to its own EventQueue, which
 * sends events in batches. flush forwards to that queue.
 */
package com.syrilin.androidsdk.stats;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class EventTrackerImpl implements EventTracker
{
	private EventQueue _queue;

	public EventTrackerImpl()
	{
		_queue = new EventQueue();
	}

	@Override
	public void addEvent(String eventType, JSONObject data)
	{
		addEvent(eventType, null, data);
	}

	@Override
	public void addEvent(String eventType, String expLevel, JSONObject data)
	{
		Event e = new Event(eventType);
		// A null level keeps the event's default level.
		if(expLevel != null)
		{
			e.setExpLevel(expLevel);
		}
		e.setData(data);
		// Signing must come after construction because it reads the event's type and timestamp.
		signEvent(e);
		_queue.add(e);
	}

	private void signEvent(Event e)
	{
		// Joins alias, user, session, type, the timestamp in seconds and the secret with no
		// separators.
		String signature = String.format("%s%s%s%s%d%s", ClientConfig.getAppAlias(), ClientConfig.getUser(), ClientConfig.getSession(), e.getType(), e.getTimestamp(), ClientConfig.getSecret());
		e.setSignature(createSign(signature));
	}

	private String createSign(String base)
	{
		String result;
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(base.getBytes(StandardCharsets.UTF_8));
			byte[] md5sum = digest.digest();
			// Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so the
			// loop pads back to 32 hex characters; a digest whose first byte is 0x0f gives 31
			// characters, and one '0' is prepended.
			BigInteger bigInt = new BigInteger(1, md5sum);
			StringBuilder output = new StringBuilder(bigInt.toString(16));
			while (output.length() < 32)
			{
				output.insert(0, "0");
			}
			result = output.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			Log.e("MD5 not supported");
			// Without MD5 the event gets an empty signature.
			result = "";
		}
		return result;
	}

	@Override
	public void flush()
	{
		_queue.flush();
	}
}
