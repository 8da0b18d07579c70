/*
 * Checks that ImageUtils.saveImageToGallery copies a PNG into a named subfolder of Pictures, or
 * into Pictures itself when the folder name is empty, and records each copy with the content
 * resolver. It also checks that a missing source returns false and neither writes a file nor
 * records an insert.
 */
package com.quavotia.print_image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest
{
	private String writeImage(Activity activity, String name, int color) throws Exception
	{
		// A 30 by 20 one-color PNG in the cache dir serves as the source image, and its path is
		// returned.
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream os = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return file.getPath();
	}
	
	@Test
	public void savesPngCopiesUnderPicturesAndRegistersThem() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		
		assertTrue(ImageUtils.saveImageToGallery(activity, writeImage(activity, "ticket.png", Color.RED), "prints"));
		assertTrue(ImageUtils.saveImageToGallery(activity, writeImage(activity, "photo.png", Color.BLUE), ""));
		
		// These are in the same order as the two calls above, because each insert is matched by
		// index against its _data path.
		File[] saved = { new File(pictures, "prints/ticket.png"), new File(pictures, "photo.png") };
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(2, inserts.size());
		for (int i = 0; i < saved.length; ++i)
		{
			Bitmap copy = BitmapFactory.decodeFile(saved[i].getPath());
			assertEquals(30, copy.getWidth());
			assertEquals(20, copy.getHeight());
			assertEquals(saved[i].getPath(), inserts.get(i).getContentValues().getAsString("_data"));
		}
		
		assertFalse(ImageUtils.saveImageToGallery(activity, activity.getCacheDir() + "/missing.png", "prints"));
		assertFalse(new File(pictures, "prints/missing.png").exists());
		// The count stays at 2, so the failed call recorded nothing.
		assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}
}
