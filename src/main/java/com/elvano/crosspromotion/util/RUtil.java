/*
 * Looks up layout and view ids by name at run time, as the tests do for the ad screens' views.
 */
package com.elvano.crosspromotion.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the library needs no R class of its own.
 */
public class RUtil {
	public static int getLayoutRes(Context context, String name) {
		// getIdentifier returns 0 when no resource has that name.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getIdRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
