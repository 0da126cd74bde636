/*
 * Writes a bitmap as a JPEG at quality 90 into the app cache, under a name made from the current
 * time in milliseconds.
 */
package com.meldatro.andr.lib.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Writes the bitmap as a JPEG file in the app's cache and returns that file.
	 */
	public File save(Context context, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// When writing fails, the error is only printed and the File is still returned.
			e.printStackTrace();
		}
		return file;
	}
}
