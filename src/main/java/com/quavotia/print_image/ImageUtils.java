/*
 * Copies an image file into the shared Pictures folder, or a subfolder of it, and adds it to the
 * media store. The static method decodes the source into a bitmap, re-encodes it as PNG in memory,
 * and writes those bytes to a file with the source's name. It then inserts a media store row that
 * points at that path and returns whether all of this finished.
 */
package com.quavotia.print_image;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {
	
	public static boolean saveImageToGallery(Activity activity, String pathImage, String folderName)
	{
		// Starts false, so any path that does not reach the end of the write returns false.
		boolean isSuccess = false;
		
		try
		{
			Bitmap bitmap = BitmapFactory.decodeFile(pathImage);
			
	        // When the file cannot be decoded, nothing is written and the method returns false.
	        if (bitmap == null) 
	        {
	        	
	        }
	        else 
	        {
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            // PNG is lossless, so the quality value is ignored. The saved bytes are always PNG
	            // whatever the source format, which matches the MIME type set below.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

	            byte[] bitmapData = os.toByteArray();

	            os.close();

	            // just get the filename picture
	            String filename = pathImage.substring(pathImage.lastIndexOf('/'));

	            File saveFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Pictures/");

	            // saved to Pictures
	            if (!saveFolder.exists())
	            {
	                saveFolder.mkdir();
	            }
	            
	            if (folderName != "") {
	                saveFolder = new File(saveFolder.getPath() + "/" + folderName + "/");

	                // saved to a subfolder of Pictures
	                if (!saveFolder.exists())
	                {
	                    saveFolder.mkdir();
	                }
	            }


	            File myDataPic = new File(saveFolder.getPath() + filename);

	            // creating picture to save directory
	            myDataPic.createNewFile();

	            try (OutputStream oss = new FileOutputStream(myDataPic))
	            {
	                oss.write(bitmapData);
	            }

	            // register the picture in the media store
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
	            // The "_data" column holds the absolute file path, tying the new media store row
	            // to the file written above.
	            values.put("_data", myDataPic.getPath());

	            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				isSuccess = true;
	        }
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
}
