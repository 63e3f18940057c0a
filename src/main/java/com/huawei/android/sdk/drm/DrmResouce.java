/*
 * Generic by-name resource lookup; the tests pass type "string" to read the dialog texts. An
 * unknown name gives 0.
 */
package com.huawei.android.sdk.drm;

import android.content.Context;

/**
 * Finds the app's resources by name, so the library needs no R class of its own.
 */
public class DrmResouce {
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
