/*
 * Tests EventTracker against a local StatisticsServer. flush posts the queued events and empties
 * the queue. A refused batch is retried ten times and then backed up. A failed send is backed up
 * only while free memory is high enough. Old backups are trimmed to the size cap, and the fortieth
 * event sends the batch without any flush call.
 */
package com.syrilin.androidsdk.stats;

import static com.syrilin.androidsdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.syrilin.androidsdk.SyriLinMain;
import com.syrilin.androidsdk.stats.send.BackupFile;
import com.syrilin.androidsdk.stats.send.BackupFileManager;
import com.syrilin.androidsdk.stubs.StatisticsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventSendTest
{
	private StatisticsServer mServer;
	
	@After
	public void stopServer()
	{
		mServer.stop();
	}
	
	/**
	 * Inits the SDK against a stand-in server that holds the given secret, with room for backups.
	 */
	private EventTracker startTracker(String serverSecret) throws Exception
	{
		mServer = new StatisticsServer(Alias, serverSecret);
		setAppSettings(Alias, Secret, mServer.getUrl());
		// ShadowStatFs counts 4096-byte blocks, so this gives 16 MB free, above the 5 MB limit
		// below which no backup is written.
		setFreeInternalMemory(4096);
		SyriLinMain.init(app());
		return SyriLinMain.getEventTracker();
	}
	
	private List<String> backupLines()
	{
		String[] files = BackupFileManager.getBackupFiles(app());
		// The failures so far are all expected to be in one backup file.
		assertEquals(1, files.length);
		return new BackupFile(files[0], app()).getContent();
	}
	
	@Test
	public void flushPostsTheQueuedEventsToTheServer() throws Exception
	{
		EventTracker tracker = startTracker(Secret);
		// Cyrillic text in the type and the data checks that non-ASCII survives the post and the
		// server's UTF-8 decoding.
		tracker.addEvent("открыть", new JSONObject("{\"screen\": \"меню\"}"));
		tracker.addEvent("win", "3", null);
		tracker.flush();
		
		List<JSONObject> entries = mServer.getEntries();
		assertEquals(2, entries.size());
		assertEquals("открыть", entries.get(0).getString("type"));
		assertEquals("меню", entries.get(0).getJSONObject("data").getString("screen"));
		assertEquals("win", entries.get(1).getString("type"));
		assertEquals("3", entries.get(1).getString("expLevel"));
		assertNull(queueOf(tracker).findLast("открыть"));
		assertEquals(0, BackupFileManager.getBackupFiles(app()).length);
	}
	
	@Test
	public void refusedBatchIsTriedTenTimesThenBackedUp() throws Exception
	{
		EventTracker tracker = startTracker("other-secret");
		tracker.addEvent("open", null);
		tracker.addEvent("win", null);
		tracker.flush();
		
		// A wrong secret makes the server answer {"ok": 0} and store nothing, and exactly ten
		// requests arrive before the events are backed up.
		assertEquals(10, mServer.getRequestCount());
		assertTrue(mServer.getEntries().isEmpty());
		List<String> lines = backupLines();
		// Each event is stored as one JSON line, in the order it was added.
		assertEquals(2, lines.size());
		assertEquals("open", new JSONObject(lines.get(0)).getString("type"));
		assertEquals("win", new JSONObject(lines.get(1)).getString("type"));
	}
	
	@Test
	public void unreachableServerBacksUpUnlessMemoryIsLow() throws Exception
	{
		EventTracker tracker = startTracker(Secret);
		mServer.stop();
		tracker.addEvent("open", null);
		tracker.flush();
		assertEquals(1, backupLines().size());
		
		// One 4 KB block is under 5 MB, so this failed send must leave the backup at one line.
		setFreeInternalMemory(1);
		tracker.addEvent("win", null);
		tracker.flush();
		assertEquals(1, backupLines().size());
	}
	
	@Test
	public void oldBackupsAreTrimmedToTheMaximumSize() throws Exception
	{
		EventTracker tracker = startTracker(Secret);
		mServer.stop();
		// Three 400 KB files make 1.2 MB, over the 1 MB cap. The 5 ms pauses separate the saves so
		// that old[0] is the oldest.
		char[] event = new char[400 * 1024];
		Arrays.fill(event, 'x');
		for (int i = 0; i < 3; ++i)
		{
			List<String> events = new ArrayList<String>();
			events.add(new String(event));
			BackupFileManager.saveEventsToFile(events, app());
			Thread.sleep(5);
		}
		String[] old = BackupFileManager.getBackupFiles(app());
		assertEquals(3, old.length);
		tracker.addEvent("open", null);
		tracker.flush();
		
		// Only the oldest file is dropped, since the other two 400 KB files plus the small new
		// backup fit in 1 MB, which keeps the count at 3.
		assertFalse(new File(app().getFilesDir(), old[0]).exists());
		assertTrue(new File(app().getFilesDir(), old[1]).exists());
		assertTrue(new File(app().getFilesDir(), old[2]).exists());
		assertEquals(3, BackupFileManager.getBackupFiles(app()).length);
	}
	
	@Test
	public void fortiethEventSendsTheBatchInTheBackground() throws Exception
	{
		EventTracker tracker = startTracker(Secret);
		for (int i = 0; i < 40; ++i)
		{
			tracker.addEvent("tick", null);
		}
		// The send happens off this thread, so the test polls every 100 ms for up to 10 s.
		for (int wait = 0; wait < 100 && mServer.getEntries().size() < 40; ++wait)
		{
			Thread.sleep(100);
		}
		assertEquals(40, mServer.getEntries().size());
	}
}
