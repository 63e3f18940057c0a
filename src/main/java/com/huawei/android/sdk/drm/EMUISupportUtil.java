/*
 * Eager singleton that rereads the property on every call, so a change made later is still seen.
 */
package com.huawei.android.sdk.drm;

import android.os.SystemProperties;

/**
 * Reads the device's EMUI version from the system property ro.build.version.emui, such as
 * "EmotionUI_3.0"; other Android devices have none.
 */
public class EMUISupportUtil {
    private static final EMUISupportUtil INSTANCE = new EMUISupportUtil();

    public static EMUISupportUtil getInstance() {
        return INSTANCE;
    }

    private String getEmuiVersion() {
        // The empty default makes both checks false on devices without the property.
        return SystemProperties.get("ro.build.version.emui", "");
    }

    public boolean isSupportEMUI() {
        return !getEmuiVersion().isEmpty();
    }

    public boolean isEMUI3() {
        // Matches any 3.x value, such as "EmotionUI_3.0", but not a value beginning "EmotionUI_4".
        return getEmuiVersion().startsWith("EmotionUI_3");
    }
}
