/*
 * Tests MainActivity's exit path and its connectivity dialog on Robolectric, reusing
 * MainActivityStartTest's helpers to install the app as from the store, start it and wait on real
 * background work. The first test waits for AdLoader's shared instance to fetch the house ad. It
 * then checks that back shows the ad, records it, opens its store page on tap, and that a second
 * back finishes. The second test fakes connectivity changes on the ConnectivityManager shadow and
 * broadcasts CONNECTIVITY_ACTION to drive the dialog.
 */
package com.seldalin.vreammusicstreamforyoutube;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.fragments.ad.MyAdDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.models.Advertisement;
import com.seldalin.vreammusicstreamforyoutube.youtube.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExitTest {

    @Test
    public void backShowsTheFetchedHouseAdOnceThenExits() throws Exception {
        // Without a store installer the activity redirects to the store page and finishes.
        MainActivityStartTest.installFromStore();
        final MainActivity activity = MainActivityStartTest.start().get();
        // The ad is loaded in the background; this waits up to 20 s for AdLoader to hold one.
        MainActivityStartTest.idleUntil(() -> AdLoader.getInstance().getAd() != null);
        Advertisement ad = AdLoader.getInstance().getAd();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back shows the ad instead of finishing.
        assertFalse(activity.isFinishing());
        final MyAdDialogFragment dialog = (MyAdDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyAdDialogFragment");
        final ImageView image = (ImageView) dialog.getView().findViewById(R.id.imageView);
        // The image loads asynchronously, so the test waits for a drawable before going on.
        MainActivityStartTest.idleUntil(() -> image.getDrawable() != null);
        // Showing the ad stores its id under GOLDEN_LAST_APP_ID in MyPrefs; -1 would mean nothing
        // was written.
        assertEquals(ad.getAdId(), activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("GOLDEN_LAST_APP_ID", -1));

        image.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Tapping the image opens a market URI built from the ad's app link.
        assertEquals("market://details?id=" + ad.getAdAppLink(), store.getDataString());

        activity.onBackPressed();
        // The ad is shown once: the second back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostConnectionShowsTheInternetDialogUntilItIsBack() {
        MainActivityStartTest.installFromStore();
        MainActivity activity = MainActivityStartTest.start().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Fakes a disconnected Wi-Fi network; the broadcast below lets the activity see it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.internet_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // a second loss shows the same dialog again
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog instance is still the latest, so a second loss does not create another
        // one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Reconnecting dismisses that dialog.
        assertFalse(dialog.isShowing());
    }
}
