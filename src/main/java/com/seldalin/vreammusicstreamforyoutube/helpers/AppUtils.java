package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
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
        // getIdentifier returns 0 when nothing matches, and callers get -1 instead.
        return id == 0 ? -1 : id;
    }

    /**
     * The value as a long; null gives 0.
     */
    public static long toLongSafe(BigInteger value) {
        // longValue keeps only the low 64 bits, so a value outside the long range wraps.
        return value == null ? 0 : value.longValue();
    }

    /**
     * The device's ISO 639-1 language code.
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The first count characters of the text, or the whole text when it is shorter.
     */
    public static String truncate(int count, String text) {
        // text must not be null, and count must not be negative, or substring throws.
        return text.length() > count ? text.substring(0, count) : text;
    }

    /**
     * The number in the text, or 0 when it is not one.
     */
    public static int parseIntSafe(String text) {
        try {
            // Trimmed first, so " 42 " gives 42. Null, "4.2" or a number outside the int range
            // gives 0.
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A count in short form: 950, 1.2K, 3.4M, 5.6B.
     */
    public static String formatCompactCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // unit counts whole groups of three digits. For 1,234, log10 is about 3.09, so unit is 1
        // and the result is "1.2K". For 5,600,000,000, unit is 3 and the result is "5.6B".
        int unit = (int) (Math.log10(count) / 3);
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, unit), "KMBT".charAt(unit - 1));
    }

    /**
     * A duration in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long millis) {
        // The part below a second is dropped, so 61,999 ms gives "1:01".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // For example, 3,725,000 ms is 3725 s and gives "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Minutes are not padded, so 125,000 ms gives "2:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void expandView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapseView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * True when the screen is on and not locked.
     */
    public static boolean isScreenActive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return powerManager.isScreenOn() && !keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * True when at least that many hours have passed since the time in milliseconds; 0 is always
     * expired.
     */
    public static boolean isHoursElapsed(int hours, long sinceMillis) {
        // The long literal keeps the product in long, so a large hours count can't overflow int.
        // 24 hours is 86,400,000 ms. A sinceMillis in the future gives false.
        return System.currentTimeMillis() - sinceMillis >= hours * 3600000L;
    }

    /**
     * The index of the video with the same id, or -1.
     */
    public static int indexOfVideo(ArrayList<YoutubeVideo> videos, YoutubeVideo video) {
        for (int i = 0; i < videos.size(); i++) {
            // Matches by id only, so another object holding the same video is found too.
            if (videos.get(i).getmVideoId().equals(video.getmVideoId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The whole asset as text, or "" when it can't be read.
     */
    public static String readAssetText(Context context, String path) {
        try {
            return readText(context.getAssets().open(path));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns how many bytes it filled, or -1 at the end; only those n bytes are copied.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded only after all the bytes are in, so a multi-byte character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * Sets the font of the toolbar's title from a font asset.
     */
    public static void applyToolbarTitleFont(Toolbar toolbar, Context context, String fontAsset) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
        // Every direct TextView child gets the font, not only the title.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
