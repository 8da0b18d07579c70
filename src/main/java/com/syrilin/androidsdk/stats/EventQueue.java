package com.syrilin.androidsdk.stats;

import com.syrilin.androidsdk.common.CurrentContextStorage;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.exceptions.ClientSideException;
import com.syrilin.androidsdk.common.exceptions.ServerSideException;
import com.syrilin.androidsdk.stats.send.BackupFileManager;
import com.syrilin.androidsdk.stats.send.ConnectionEventSender;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Buffers events in memory and hands them off in batches. The list is shared by add, findLast and
 * flush without locking.
 */
public class EventQueue
{
	/**
	 * When add brings the queue to this many events, it triggers flushAsync.
	 */
	private static final int MaxQueueSize = 40;
	
	private ArrayList<Event> _list;

	public EventQueue()
	{
		_list = new ArrayList<Event>();
	}
		
	/**
	 * Adds new event to queue and flushes events if queue is too long
	 * @param event to add into queue
	 */
	public void add(Event event)
	{
		_list.add(event);
		//if queue is too long then send all
		if(_list.size() >= MaxQueueSize)
		{
			flushAsync();
		}
	}

	/**
	 * Scans from the newest end, so the latest event of that type wins. Returns null if none
	 * matches.
	 */
	public Event findLast(String eventName)
	{
		Event result = null;
		for(int i = _list.size() - 1; i >=0; --i)
		{
			if(_list.get(i).getType().equals(eventName))
			{
				result = _list.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Sends events to server and clears queue. This method waits until event will be sent.
	 */
	public void flush()
	{
		if(_list.size() == 0)
		{
			Log.d("Nothing to send. Event queue size: " + _list.size());
			return;
		}
		Log.d("Flush. Event queue size: " + _list.size());
		// The list is swapped rather than cleared, so events added later never touch the batch
		// being sent.
		ArrayList<Event> copy = _list;
		_list = new ArrayList<Event>();
		sendToServer(copy);
	}
	
	/**
	 * Sends events to server and clears queue. This method returns immediately and not wait until event will be sent.
	 */
	public void flushAsync()
	{
		// Same swap as flush, but the caller returns while another thread sends the batch.
		ArrayList<Event> copy = _list;
		_list = new ArrayList<Event>();
		sendToServerAsync(copy);
	}

	private void sendToServerAsync(final ArrayList<Event> events)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				sendToServer(events);
			}
		});
		t.start();
	}
	
	/**
	 * Sends on a worker thread and joins it, so the caller blocks until it finishes. An interrupt
	 * only ends the wait; the worker keeps running.
	 */
	private void sendToServer(final ArrayList<Event> events)
	{
		Log.d("Sending " + events.size() + " events");
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONArray jarray = new JSONArray();
				for(Event e:events)
				{
					jarray.put(e.toJson());
				}
				ConnectionEventSender sender = new ConnectionEventSender();
				// Any network, server or client failure writes the whole batch to a backup file.
				// SendEventService later resends such files.
				try
				{
					sender.sendJsonArray(jarray);
				}
				catch (IOException ex)
				{
					Log.w("Exception when sending events",ex);
					BackupFileManager.saveEventsToFile(jarray, CurrentContextStorage.getAppContext());
				}
				catch (ServerSideException ex)
				{
					Log.w("Exception when sending events",ex);
					BackupFileManager.saveEventsToFile(jarray, CurrentContextStorage.getAppContext());
				}
				catch (ClientSideException ex)
				{
					Log.w("Exception when sending events",ex);
					BackupFileManager.saveEventsToFile(jarray,CurrentContextStorage.getAppContext());
				}
			}
		});
		t.start();
		try
		{
			//wait until the worker thread has finished
			t.join();
		}
		catch (InterruptedException ex)
		{
			// keep the interrupt for the caller
			Thread.currentThread().interrupt();
		}
	}
}
