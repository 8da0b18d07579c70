/*
 * Tests that SendEventService resends backups: all valid events reach the server and the files are
 * deleted, while a refusing server, a missing alias or no network leaves both files. runService
 * drives the IntentService by hand.
 */
package com.syrilin.androidsdk.stats.send;

import static com.syrilin.androidsdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.os.Looper;

import com.syrilin.androidsdk.SyriLinMain;
import com.syrilin.androidsdk.stats.EventTracker;
import com.syrilin.androidsdk.stubs.StatisticsServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SendEventServiceTest
{
	private StatisticsServer mServer;
	
	/**
	 * Leaves two backup files of two events each, from flushes that found no server; the second
	 * file also holds a line that isn't JSON.
	 */
	@Before
	public void writeBackups() throws Exception
	{
		// The URL of a stopped server makes each flush fail and write a backup, and the pause
		// keeps the two files apart.
		StatisticsServer gone = new StatisticsServer(Alias, Secret);
		gone.stop();
		setAppSettings(Alias, Secret, gone.getUrl());
		setFreeInternalMemory(4096);
		SyriLinMain.init(app());
		EventTracker tracker = SyriLinMain.getEventTracker();
		for (String type : new String[] { "open", "win" })
		{
			tracker.addEvent(type, null);
			tracker.addEvent(type, null);
			tracker.flush();
			Thread.sleep(5);
		}
		String[] files = BackupFileManager.getBackupFiles(app());
		assertEquals(2, files.length);
		// A non-JSON line is appended to the second file, and the count of 4 sent shows that this
		// line is skipped.
		FileWriter writer = new FileWriter(new File(app().getFilesDir(), files[1]), true);
		writer.write("not json\n");
		writer.close();
	}
	
	@After
	public void stopServer()
	{
		mServer.stop();
	}
	
	/**
	 * Runs the service as Android restarts it before init: the app's settings are read anew.
	 */
	private ServiceController<SendEventService> runService(String alias, String serverSecret) throws Exception
	{
		mServer = new StatisticsServer(Alias, serverSecret);
		setAppSettings(alias, Secret, mServer.getUrl());
		// This builds a new service with fresh settings, as after a restart, and delivers one
		// start command.
		ServiceController<SendEventService> controller = Robolectric.buildService(SendEventService.class).create().startCommand(0, 1);
		// Idling the IntentService's private looper runs the queued intent before the asserts.
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(controller.get())).idle();
		return controller;
	}
	
	private boolean logged(String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SyriLinSdk"))
		{
			if (item.msg.equals(message))
			{
				return true;
			}
		}
		return false;
	}
	
	@Test
	public void serviceResendsEveryBackupFileAndDeletesIt() throws Exception
	{
		ServiceController<SendEventService> controller = runService(Alias, Secret);
		
		assertEquals(4, mServer.getEntries().size());
		assertEquals(0, BackupFileManager.getBackupFiles(app()).length);
		controller.destroy();
		assertTrue(logged("Events successfully sent: 4"));
	}
	
	@Test
	public void filesStayWhenTheServiceCannotSend() throws Exception
	{
		// A refusing server gets ten tries, just as a flush does, and the files are kept.
		runService(Alias, "other-secret").destroy();
		assertEquals(10, mServer.getRequestCount());
		assertEquals(2, BackupFileManager.getBackupFiles(app()).length);
		mServer.stop();
		
		// A null alias makes the service log and stop before sending any request.
		runService(null, Secret).destroy();
		assertTrue(logged("App alias not found!"));
		assertEquals(0, mServer.getRequestCount());
		assertEquals(2, BackupFileManager.getBackupFiles(app()).length);
		mServer.stop();
		
		// With the alias restored but no active network, nothing is sent.
		setNoNetwork();
		runService(Alias, Secret).destroy();
		assertEquals(0, mServer.getRequestCount());
		assertEquals(2, BackupFileManager.getBackupFiles(app()).length);
	}
}
