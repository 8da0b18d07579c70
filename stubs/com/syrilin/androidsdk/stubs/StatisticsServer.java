/*
 * Stand-in for the statistics server, which can't be had here. It listens on 127.0.0.1 at a free
 * port and does the server's work for one app: it parses each posted batch
 * {"entries": [...], "clientTimestamp": n}, checks every entry's application and signature (MD5 of
 * application, user, session, type, timestamp and the app's secret), keeps the entries of a batch
 * that checks out and answers {"ok": 1}, else {"ok": 0}; a body that doesn't parse gets 400.
 */
package com.syrilin.androidsdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsServer
{
	private final HttpServer mServer;
	private final String mAppAlias;
	private final String mSecret;
	private final List<JSONObject> mEntries = new ArrayList<JSONObject>();
	private int mRequestCount;
	
	public StatisticsServer(String appAlias, String secret) throws IOException
	{
		mAppAlias = appAlias;
		mSecret = secret;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}
	
	/**
	 * The URL that the host app's com.syrilin.androidsdk.StatisticsUrl meta-data points at.
	 */
	public String getUrl()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/stats";
	}
	
	public synchronized List<JSONObject> getEntries()
	{
		return new ArrayList<JSONObject>(mEntries);
	}
	
	public synchronized int getRequestCount()
	{
		return mRequestCount;
	}
	
	public void stop()
	{
		mServer.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer;
		try
		{
			JSONObject batch = new JSONObject(body);
			batch.getLong("clientTimestamp");
			JSONArray entries = batch.getJSONArray("entries");
			List<JSONObject> accepted = new ArrayList<JSONObject>();
			for (int i = 0; i < entries.length(); ++i)
			{
				JSONObject entry = entries.getJSONObject(i);
				if (mAppAlias.equals(entry.getString("application")) && sign(entry).equals(entry.getString("sig")))
				{
					accepted.add(entry);
				}
			}
			boolean ok = accepted.size() == entries.length();
			synchronized (this)
			{
				++mRequestCount;
				if (ok)
				{
					mEntries.addAll(accepted);
				}
			}
			answer = "{\"ok\": " + (ok ? 1 : 0) + "}";
		}
		catch (JSONException ex)
		{
			status = 400;
			answer = "Bad request: " + ex.getMessage();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
	
	private String sign(JSONObject entry) throws JSONException
	{
		String base = entry.getString("application") + entry.getString("user") + entry.getString("session")
			+ entry.getString("type") + entry.getLong("timestamp") + mSecret;
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(base.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
