/*
 * Tests that SyriLinMain.init, given manifest settings through SdkTestSupport, starts
 * SendEventService and stamps tracked events with alias, user, session, version and an MD5
 * signature. A missing alias or secret makes init throw and leave the SDK not inited. The last
 * test checks EventQueue.findLast and Event.addData directly.
 */
package com.syrilin.androidsdk;

import static com.syrilin.androidsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.exceptions.ApiKeyNotFoundException;
import com.syrilin.androidsdk.stats.Event;
import com.syrilin.androidsdk.stats.EventQueue;
import com.syrilin.androidsdk.stats.send.SendEventService;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyriLinMainTest
{
	@Test
	public void initTracksSignedEventsWithTheConfiguredSettings() throws Exception
	{
		setAppSettings(Alias, Secret, null);
		SyriLinMain.init(app());
		assertTrue(SyriLinMain.inited());
		// init starts SendEventService as its last step, so it is the next started service
		// recorded by the shadow application.
		assertEquals(SendEventService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		
		SyriLinMain.getEventTracker().addEvent("start", new JSONObject("{\"a\": 1}"));
		SyriLinMain.getEventTracker().addEvent("level", "7", null);
		EventQueue queue = queueOf(SyriLinMain.getEventTracker());
		JSONObject start = queue.findLast("start").toJson();
		JSONObject level = queue.findLast("level").toJson();
		// The test expects the JSONObject overload to set expLevel to "1", while the string
		// overload keeps the level it is given.
		assertEquals("1", start.getString("expLevel"));
		assertEquals(1, start.getJSONObject("data").getInt("a"));
		assertEquals("7", level.getString("expLevel"));
		for (JSONObject event : new JSONObject[] { start, level })
		{
			assertEquals(Alias, event.getString("application"));
			assertEquals(ClientConfig.getUser(), event.getString("user"));
			assertEquals(ClientConfig.getSession(), event.getString("session"));
			assertEquals(Version, event.getString("version"));
			// This rebuilds the signature the same way StatisticsServer checks it: alias, user,
			// session, type and timestamp joined with the secret, MD5-hashed and written as 32
			// zero-padded lowercase hex digits.
			String base = Alias + event.getString("user") + event.getString("session") + event.getString("type") + event.getLong("timestamp") + Secret;
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(base.getBytes("UTF-8"))));
			assertEquals(md5, event.getString("sig"));
		}
		
		// A new start keeps the user and opens a new session.
		SyriLinMain.init(app());
		assertEquals(start.getString("user"), ClientConfig.getUser());
		assertNotEquals(start.getString("session"), ClientConfig.getSession());
	}
	
	@Test
	public void initWithoutAliasOrSecretThrows() throws Exception
	{
		setAppSettings(null, Secret, null);
		assertThrows(ApiKeyNotFoundException.class, () -> SyriLinMain.init(app()));
		setAppSettings(Alias, null, null);
		assertThrows(ApiKeyNotFoundException.class, () -> SyriLinMain.init(app()));
		// setAppSettings had already cleared _inited, so this shows that neither failing init set
		// it.
		assertFalse(SyriLinMain.inited());
	}
	
	@Test
	public void findLastGivesTheNewestEventOfATypeAndAddDataMergesIntoIt() throws Exception
	{
		EventQueue queue = new EventQueue();
		Event older = new Event("buy");
		Event newer = new Event("buy");
		queue.add(older);
		queue.add(newer);
		queue.add(new Event("open"));
		// Of the two buy events, findLast must return the later one, checked by identity, and it
		// must return null for a type never added.
		assertSame(newer, queue.findLast("buy"));
		assertNull(queue.findLast("close"));
		
		newer.addData(new JSONObject("{\"item\": \"sword\", \"price\": 5}"));
		// The second merge changes price from 5 to 7 and adds coins while keeping item, the same
		// rule that SdkUtils.copyJson follows.
		newer.addData(new JSONObject("{\"price\": 7, \"coins\": 3}"));
		JSONObject data = newer.getData();
		assertEquals("sword", data.getString("item"));
		assertEquals(7, data.getInt("price"));
		assertEquals(3, data.getInt("coins"));
	}
}
