package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.content.Context;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Small shared helpers for strings, numbers and resources.
 */
public class AppUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * The id of the named resource, or -1 when there is none.
     */
    public static int getResourceId(Context context, String name, String defType, String defPackage) {
        int id = context.getResources().getIdentifier(name, defType, defPackage);
        return id == 0 ? -1 : id;
    }

    /**
     * The value as a long; null gives 0.
     */
    public static long toLongSafe(BigInteger value) {
        return value == null ? 0 : value.longValue();
    }

    /**
     * The device's ISO 639-1 language code.
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
