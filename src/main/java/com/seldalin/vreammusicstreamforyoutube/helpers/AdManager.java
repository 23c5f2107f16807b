package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.fragments.ad.MyAdDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.youtube.AdLoader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The app's gates (installed from the store, ad blocking) and its ads. The ad network itself is a
 * plain stand-in here: a banner is one placeholder view, interstitials and the SDK's lifecycle do
 * nothing. The exit house ad is the app's own.
 */
public class AdManager {

    /**
     * Compared case-insensitively with the host names in the hosts file.
     */
    private static final String[] AD_HOSTS = {"an.facebook.com", "graph.facebook.com"};
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * True only when the store app installed this app.
     */
    public static boolean isInstalledFromStore(Context context) {
        // getInstallerPackageName gives null for an installer it doesn't know, and null equals
        // nothing here, so such installs count as not from the store.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * True when the device's hosts file sends an ad host to the loopback address.
     */
    public static boolean isAdBlocked() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/system/etc/hosts"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.trim().split("\\s+");
                    if (parts.length > 1 && (parts[0].startsWith("127.") || parts[0].equals("0.0.0.0") || parts[0].equals("::1"))) {
                        for (String host : AD_HOSTS) {
                            // Part 0 is the address, so the host names start at 1.
                            for (int i = 1; i < parts.length; i++) {
                                if (host.equalsIgnoreCase(parts[i])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } finally {
                // Runs in finally, so the file is closed even when a match returns early.
                reader.close();
            }
        } catch (IOException e) {
            // no hosts file: nothing blocks
        }
        return false;
    }

    public static boolean hasFacebookAppInstalled(Context context) {
        try {
            // Flags 0 because only the package's existence matters; NameNotFoundException means it
            // is not installed.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void init(Activity activity) {
    }

    /**
     * Adds the banner to an empty container.
     */
    public void showBanner(Activity activity, LinearLayout container) {
        // Only an empty container gets a banner, so repeated calls don't stack banners; a null
        // container is ignored.
        if (container != null && container.getChildCount() == 0) {
            View banner = new View(activity);
            banner.setBackgroundResource(R.color.ad_banner);
            container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(activity, 50)));
        }
    }

    public void removeBanner(Activity activity, LinearLayout container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void showInterstitial(Activity activity) {
    }

    /**
     * On back from the tab screen: the first time a house ad is loaded, shows it and returns true;
     * otherwise finishes the activity.
     */
    public boolean checkAdDialog(FragmentActivity activity, boolean adShown) {
        // The dialog shows only when the caller hasn't shown it yet and an ad has loaded. The
        // activity then stays open and true is returned.
        if (!adShown && AdLoader.getInstance().getAd() != null) {
            MyAdDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "MyAdDialogFragment");
            return true;
        }
        // Otherwise the activity always finishes, and the caller's adShown is returned unchanged.
        activity.finish();
        return adShown;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
