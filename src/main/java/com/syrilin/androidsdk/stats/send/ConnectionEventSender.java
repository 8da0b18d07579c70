/*
 * Posts a batch of events as JSON to the statistics URL from ClientConfig and checks the reply.
 * The batch is wrapped together with the client's send time in seconds and sent through
 * HttpHelper. The reply must be a JSON object whose ok field reads as the integer 1; any other
 * reply becomes a ServerSideException. sendJsonArray retries on those server errors up to
 * MaxTryCount attempts, while an IOException passes straight to the caller.
 */
package com.syrilin.androidsdk.stats.send;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.HttpHelper;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.exceptions.ServerSideException;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEventSender
{
	/**
	 * Total number of attempts, including the first one.
	 */
	private static final int MaxTryCount = 10;
		
	/**
	 * Sends events to statistics server
	 * @param array to send
	 * @throws IOException if network error occured
	 * @throws ServerSideException if some error with statistics server appeared
	 */
	private void sendEventArray(JSONArray array) throws IOException, ServerSideException
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("entries", array);
			// In seconds, the same unit as each event's timestamp.
			obj.put("clientTimestamp", new Date().getTime() / 1000);
		}
		catch (JSONException ex)
		{
			//this should never happen
		}

		Log.d("Sending array: " + obj.toString());

		HttpPost httpPost = new HttpPost(ClientConfig.getStatisticsUrl());
		// The body is encoded as UTF-8.
		StringEntity se = new StringEntity(obj.toString(), "UTF-8");
		httpPost.setEntity(se);
		httpPost.setHeader("Content-Type", "application/json");
		
		String httpResp = HttpHelper.sendRequest(httpPost, false);
		
		JSONObject result;
		try
		{
			result = new JSONObject(httpResp);
		}
		catch (JSONException e)
		{
			Log.e("Can't parse json from: " + httpResp,e);
			throw new ServerSideException("Unexpected response: " + httpResp,e);
		}
		if(!result.has("ok"))
		{
			Log.e("Response json doesn't contain 'ok': " + httpResp);
			throw new ServerSideException("Unexpected response: " + httpResp);
		}
		int isOk = 0;
		try
		{
			// A missing or non-numeric ok value throws here and is reported as a server error.
			isOk = result.getInt("ok");
		}
		catch (JSONException e)
		{
			Log.e("Response json doesn't contain 'ok': " + httpResp,e);
			throw new ServerSideException("Response json doesn't contain 'ok': " + httpResp);
		}
		// Any value other than 1, such as 0, rejects the whole batch.
		if(isOk != 1)
		{
			throw new ServerSideException("Events were not accepted");
		}
		Log.d("Events were successfully sent");
	}
	
	/**
	 * Trying to send given events to servers, retrying on server side errors
	 * @param events to send
	 */
	public void sendJsonArray(JSONArray events) throws IOException, ServerSideException
	{
		// Retries run at once with no delay. With MaxTryCount 10, the tenth failure raises
		// currentTry to 10 and rethrows that last exception.
		int currentTry = 0;
		while(true)
		{
			try
			{
				sendEventArray(events);
				// The loop ends without an exception only after the server has accepted the batch.
				break;
			}
			catch (ServerSideException ex)
			{
				Log.e("Server side exception: " + ex.getMessage() + ". Can't send events",ex);
				++currentTry;
				if(currentTry >= MaxTryCount)
				{
					throw ex;
				}
			}
		}
	}
}
