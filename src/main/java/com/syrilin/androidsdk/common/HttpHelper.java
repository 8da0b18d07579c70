package com.syrilin.androidsdk.common;

import com.syrilin.androidsdk.common.exceptions.ServerSideException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper
{
	/**
	 * Executes the request and returns the response body.
	 * @param secure kept for callers; no caller asks it to change anything
	 * @throws IOException on a network failure
	 * @throws ServerSideException when the status is not 2xx
	 */
	public static String sendRequest(HttpUriRequest request, boolean secure) throws IOException, ServerSideException
	{
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (statusCode < 200 || statusCode >= 300)
			{
				throw new ServerSideException(body, statusCode);
			}
			return body;
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
