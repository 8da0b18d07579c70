/*
 * Stores event batches that failed to send as text files in the app's private files directory, one
 * JSON object per line, and returns them oldest first for resending. Each save first trims old
 * backups to a size cap from ClientConfig. It then skips writing when free internal memory is
 * below another ClientConfig limit. File names are a fixed prefix plus a zero-padded timestamp, so
 * filtering by prefix finds the backups and sorting by name orders them by creation time.
 */
package com.syrilin.androidsdk.stats.send;

import android.content.Context;

import com.syrilin.androidsdk.common.ClientConfig;
import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.SdkUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class BackupFileManager
{
	/**
	 * Only files that start with this prefix count as backups, so changing it leaves existing
	 * files unfound.
	 */
	private static final String BackupFilePrefix = "samplestudio_47721326-8bcc-4a59-acd9-4278f413cf03_";
	/**
	 * Fields are filled in by generateFilename.
	 */
	private static final String BackupFileNameFormat = BackupFilePrefix + "%04d_%02d_%02d-%02d_%02d_%02d_%03d.evnt";
	//file name format: prefix_year_month_day-hour_minutes_seconds_milliseconds.evnt

	/**
	 * Returns the backup file names sorted by name, which is oldest first.
	 */
	public static String[] getBackupFiles(Context context)
	{
		File dir = context.getFilesDir();
		String[] result = dir.list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return filename.startsWith(BackupFilePrefix);
			}
		});
		Arrays.sort(result);
		return result;
	}

	public static void saveEventsToFile(JSONArray data, Context context)
	{
		List<String> events = new ArrayList<String>();
		// An element that is not a JSON object is logged and skipped, so the file may have fewer
		// lines than the array had entries.
		for (int i = 0; i < data.length(); ++i)
		{
			try
			{
				events.add(data.getJSONObject(i).toString());
			}
			catch (JSONException ex)
			{
				Log.e("Can't convert event to String", ex);
			}
		}
		saveEventsToFile(events, context);
	}

	public static void saveEventsToFile(List<String> events, Context context)
	{
		// Trimming runs before the memory check, so old backups are pruned even when this batch is
		// then not written.
		deleteOldBackups(context);
		// When free memory is under the limit, the batch is not written anywhere.
		if (SdkUtils.getAvailableInternalMemory() < ClientConfig.getStopBackupCriteria())
		{
			Log.w("Internal memory low: " + SdkUtils.getAvailableInternalMemory());
			Log.i("Stop creating backups");
			return;
		}

		// Names have millisecond resolution. Two saves in the same millisecond get the same name,
		// and MODE_PRIVATE then overwrites the first file.
		String filename = generateFilename();
		Log.d("Saving events to file " + context.getFilesDir().getAbsolutePath() + "/" + filename);
		// try-with-resources closes the stream even when a write throws.
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE))
		{
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			for (String event : events)
			{
				bw.write(event);
				bw.newLine();
			}
			// The caller's list is emptied once every line is written, so it must be mutable and
			// is not reusable afterwards. If a write throws, it is left intact.
			events.clear();
			bw.flush();
			// Closing the writer also closes the stream, so the later close from
			// try-with-resources has nothing left to do.
			bw.close();
		}
		catch (IOException ex)
		{
			Log.e("Can't write events to file " + filename, ex);
		}
		Log.d("Available internal memory size after: " + SdkUtils.getAvailableInternalMemory());
	}

	public static BackupFile getOldestBackupFile(Context context)
	{
		// Stays null when no backup exists.
		BackupFile result = null;
		String[] filenames = getBackupFiles(context);
		if (filenames.length > 0)
		{
			// The first name is the oldest, and building the BackupFile reads the whole file into
			// memory.
			result = new BackupFile(filenames[0], context);
		}
		return result;
	}

	private static String generateFilename()
	{
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence +1. Numbers are zero-padded, e.g. minute 5 gives
		// "_05_", so names sort by time.
		String result = String.format(Locale.getDefault(), BackupFileNameFormat, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
		return result;
	}

	/**
	 * Deletes backups oldest first until their total size is at most getMaxBackupSize(). For
	 * three 400-byte files and a 1000-byte max, one deletion leaves 800. A failed delete leaves
	 * the total unchanged and moves on; it stops after the last file.
	 */
	private static void deleteOldBackups(Context context)
	{
		String[] files = getBackupFiles(context);
		File dir = context.getFilesDir();
		long totalLength = 0;
		File[] fileObjects = new File[files.length];
		for (int i = 0; i < files.length; ++i)
		{
			File f = new File(dir, files[i]);
			// length() is 0 for a file that no longer exists, so such a file adds nothing.
			totalLength += f.length();
			fileObjects[i] = f;
		}
		int idx = 0;
		while (idx < fileObjects.length && totalLength > ClientConfig.getMaxBackupSize())
		{
			// The size is read before deleting because length() of a deleted file is 0.
			long size = fileObjects[idx].length();
			if (fileObjects[idx].delete())
			{
				totalLength -= size;
			}
			++idx;
		}
	}
}
