/*
 * Gives the ad image folder, inside the app's files directory, that adres_name names files in.
 */
package com.elvano.crosspromotion.define;

import android.content.Context;

import java.io.File;

public class AdConstantData {
	/**
	 * The folder of the ad images in the app's files, created if missing, ending in a separator.
	 */
	public static String getAdPath(Context context) {
		File adDir = new File(context.getFilesDir(), "crosspromotion");
		// The result is ignored, so a folder that already exists is fine.
		adDir.mkdirs();
		return adDir.getAbsolutePath() + File.separator;
	}
}
