/*
 * Starts a view intent from the activity; if no app handles the url, startActivity throws.
 */
package com.elvano.crosspromotion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class OpenBrowserUtil {
	//用浏览器打开url
	public static void openurl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
