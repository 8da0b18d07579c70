/*
 * Reads a backup file of events from the app's private files directory, line by line, as soon as
 * it is built. Each line is kept as one string, and the file can be deleted afterwards. Content is
 * null when the file cannot be opened or read.
 */
package com.syrilin.androidsdk.stats.send;

import android.content.Context;

import com.syrilin.androidsdk.common.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BackupFile
{
	private String mFileName;
	private String mFilePath;
	private ArrayList<String> mContent;
	
	public BackupFile(String fileName, Context context)
	{
		mFileName = fileName;
		// The absolute path is used for logs and delete. Reads go through openFileInput by bare
		// name, which resolves to the same files directory.
		mFilePath = new File(context.getFilesDir(), mFileName).getAbsolutePath();
		mContent = readContent(context);
	}
	
	public ArrayList<String> getContent()
	{
		return mContent;
	}
	
	private ArrayList<String> readContent(Context context)
	{
		Log.d("Reading events from file " + mFilePath);
		ArrayList<String> result = null;
		// try-with-resources closes the stream. The reader uses the platform's default charset.
		try (FileInputStream fis = context.openFileInput(mFileName))
		{
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String content;
			result = new ArrayList<String>();
			while((content = br.readLine()) != null)
			{
				result.add(content);
			}
		}
		catch (FileNotFoundException ex)
		{
			Log.e("Can't open file " + mFileName, ex);
			// A read error partway through also yields null, never a partial list.
			result = null;
		}
		catch (IOException ex)
		{
			Log.e("Can't read data from file " + mFilePath, ex);
			result = null;
		}
		return result;
	}
	
	public void delete()
	{
		File f = new File(mFilePath);
		Log.d("Deleting file " + f.getAbsolutePath());
		f.delete();
	}
}
