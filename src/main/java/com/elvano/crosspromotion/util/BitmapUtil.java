/*
 * Wraps BitmapFactory file decoding; a null result covers any file it cannot turn into an image.
 */
package com.elvano.crosspromotion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/**
	 * Returns the decoded image file, or null when the file can't be read or decoded.
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
