/*
 * Contract for recording typed events with JSON data, optionally at an experiment level, and
 * flushing them.
 */
package com.syrilin.androidsdk.stats;

import org.json.JSONObject;

public interface EventTracker
{
	public void addEvent(String eventType, JSONObject data);
	public void addEvent(String eventType, String expLevel, JSONObject data);
	public void flush();
}
