/*
 * Holds one analytics event. Its type, user, session, app version and alias come from ClientConfig
 * when it is built, along with a creation time in seconds, an experiment level, a signature and a
 * JSON data payload. Callers build it, then set data and signature. toJson turns it into the JSON
 * object that EventQueue batches and sends, and toString reuses toJson.
 */
package com.syrilin.androidsdk.stats;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.SdkUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Event
{
	private static final String DefaultExpLevel = "1";
	
	private String _type;
	private String _user;
	private String _session;
	private long _timestamp;
	private String _version;
	private String _expLevel;
	private String _application;
	private String _signature;
	private JSONObject _data;
	
	public Event(String eventType)
	{
		_type = eventType;
		_user = ClientConfig.getUser();
		_session = ClientConfig.getSession();
		// Integer division drops the milliseconds, so 12345 ms becomes 12, and two events in the
		// same second share a timestamp.
		_timestamp = new Date().getTime() / 1000; //in seconds
		_version = ClientConfig.getAppVersion();
		// Every event starts at level "1" until setExpLevel replaces it.
		_expLevel = DefaultExpLevel;
		_application = ClientConfig.getAppAlias();
	}
	
	public String getType()
	{
		return _type;
	}
	
	public String getUser()
	{
		return _user;
	}
	
	public String getSession()
	{
		return _session;
	}
	
	public long getTimestamp()
	{
		return _timestamp;
	}
	
	public String getVersion()
	{
		return _version;
	}
	
	public String getExpLevel()
	{
		return _expLevel;
	}
	
	public void setExpLevel(String expLevel)
	{
		_expLevel = expLevel;
	}
	
	public void setSignature(String sign)
	{
		_signature = sign;
	}
	
	public JSONObject getData()
	{
		return _data;
	}
	
	public void setData(JSONObject props)
	{
		_data = props;
	}
	
	/**
	 * With no data yet, the passed object itself becomes the payload, so later merges also change
	 * the caller's object. A null props is ignored once data exists.
	 */
	public void addData(JSONObject props)
	{
		if(_data == null)
		{
			_data = props;
		}
		else if (props != null)
		{
			try
			{
				SdkUtils.copyJson(props, _data);
			}
			catch (JSONException e)
			{
				// Logs and carries on, so the event may keep a partly merged payload.
				Log.e("Can't append data to event " + _type);
			}
		}
	}
	
	/**
	 * Creates json object from event instance
	 * @return event as json object
	 */
	public JSONObject toJson()
	{
		JSONObject result = new JSONObject();
		try
		{
			result.put("user", _user);
			result.put("session", _session);
			result.put("timestamp", _timestamp);
			result.put("type", _type);
			// Version is the only field that is checked for null before it is put.
			if(_version != null)
			{
				result.put("version", _version);
			}
			result.put("expLevel", _expLevel);
			result.put("data", _data);
			result.put("sig", _signature);
			result.put("application", _application);
		}
		catch (JSONException ex)
		{
			Log.e("JSONException when converting event " + toString() + " to json",ex);
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		return toJson().toString();
	}
}
