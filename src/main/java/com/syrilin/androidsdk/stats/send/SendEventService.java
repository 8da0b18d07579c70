/*
 * Runs as an IntentService that drains stored backup files. For each intent it takes the oldest
 * backup, sends its lines as one batch through ConnectionEventSender, deletes the file and moves
 * on to the next. This repeats until no files remain or a send fails, and a failure leaves the
 * current file in place for a later intent. SendStats counts sent and failed events for the life
 * of the instance and logs them when it is destroyed.
 */
package com.syrilin.androidsdk.stats.send;

import android.app.IntentService;
import android.content.Intent;

import com.syrilin.androidsdk.SyriLinMain;
import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.SdkUtils;
import com.syrilin.androidsdk.common.exceptions.ClientSideException;
import com.syrilin.androidsdk.common.exceptions.ServerSideException;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendEventService extends IntentService
{
	private SendStats mStats;

	public SendEventService()
	{
		// The name labels the worker thread.
		super("SendEventService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The service can run before SyriLinMain is initialized. Loading the alias here lets the
		// check in onHandleIntent pass.
		if(!SyriLinMain.inited())
		{
			ClientConfig.loadAppAlias(getBaseContext());
		}
		Log.d("SendEventService created");
		// These stats cover every intent this instance handles.
		mStats = new SendStats();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// If the process is killed mid-work, the system restarts the service and redelivers the
		// last intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy()
	{
		mStats.printStats();
		super.onDestroy();
	}

	/*
	* This is core method of background event sending. This method is executed on separate thread.
	* Remember that there is only one IntentService instance which process all incoming intents
	*/
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Without an alias nothing is read or sent, and the backups stay on disk.
		if(ClientConfig.getAppAlias() == null)
		{
			Log.e("App alias not found!");
			return;
		}

		Log.d("Getting events from backup file...");
		BackupFile backupFile = getOldestBackupFile();
		while(backupFile != null)
		{
			try
			{
				List<String> data = backupFile.getContent();
				// A file that could not be read has null content and is deleted without being
				// sent.
				if(data != null)
				{
					sendEvents(data);
				}
				// Deleting only after sendEvents returns keeps the file whenever a send throws.
				backupFile.delete();
				Log.d("Getting events from backup file...");
				// The directory is listed again each round, so files saved in the meantime are
				// picked up too.
				backupFile = getOldestBackupFile();
			}
			catch (IOException ex)
			{
				Log.w("Exception when sending events",ex);
				return;
			}
			catch (ServerSideException ex)
			{
				Log.w("Exception when sending events",ex);
				return;
			}
			catch (ClientSideException ex)
			{
				Log.w("Exception when sending events",ex);
				return;
			}
		}
	}
	
	private void sendEvents(List<String> data) throws ServerSideException, IOException
	{	
		// Checked before parsing, so an offline device fails at once and the caller keeps the
		// file.
		if(!SdkUtils.isNetworkAvailable(getBaseContext()))
		{
			throw new ClientSideException("Network is not available");
		}
		
		JSONArray jarray = new JSONArray();
		for(String json : data)
		{
			JSONObject object;
			try
			{
				object = new JSONObject(json);
			}
			catch (JSONException e)
			{
				// A bad line is left out of the batch, and once the file is deleted after a
				// successful send, that line is gone.
				Log.e("Can't parse event from \"" + json + "\". Event will be skipped");
				continue;
			}
			jarray.put(object);
		}
		ConnectionEventSender sender = new ConnectionEventSender();
		try
		{
			sender.sendJsonArray(jarray);
		}
		catch (IOException ex)
		{
			// Counts the whole batch as failed, then rethrows so the caller keeps the file.
			mStats.sendFailed(jarray.length());
			throw ex;
		}
		catch (ServerSideException ex)
		{
			mStats.sendFailed(jarray.length());
			throw ex;
		}
		mStats.sendSucceeded(jarray.length());
		// Empties the BackupFile's list in place, because getContent returns that list directly.
		data.clear();//clearing data for garbage collector
	}
	
	private BackupFile getOldestBackupFile()
	{
		return BackupFileManager.getOldestBackupFile(getApplication());
	}
}
