/*
 * Tests MainActivity's start-up on Robolectric and holds the helpers that other tests share.
 * installFromStore sets the store as installer and signs the package, and start builds, sets up
 * and idles the activity. idleUntil and idleUntilTasksDone let real background work run while the
 * main looper is pumped, and chooseFromMenu drives a row's popup menu. The tests cover the
 * redirect for an install from elsewhere, the four tabs and one-time seeding, and exit on back
 * when there is no house ad.
 */
package com.seldalin.vreammusicstreamforyoutube;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.youtube.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /** A self-signed test certificate (DER, base64): the app's signing certificate on the test device. */
    private static final String SIGNING_CERTIFICATE = "MIIBSDCB7qADAgECAgkArFYWyosSiTwwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAxMMVGVz"
            + "dCBzaWduaW5nMCAXDTI2MTIxMjIwNTYwM1oYDzIxMjYxMTE4MjA1NjAzWjAXMRUwEwYDVQQDEwxUZXN0IHNpZ25pbmcwWTATBgcqhkjOPQIBBggq"
            + "hkjOPQMBBwNCAAQzI6FfODEyxTfM6rTUWhg61a0H3Zx3ntxGhVRfZkJLdi0Mpvkcw2O/s8kJVsaSwWiw93rrh+HTFxz9GZpBAbi+oyEwHzAdBgNV"
            + "HQ4EFgQUcw/OkT69L5iM4MqSa2mnHt6RjCAwCgYIKoZIzj0EAwIDSQAwRgIhAK3OaVC0PVPkKZYLkvuBsCUFZFUPAln3hYPhdm331WrRAiEA9Eaf"
            + "zocehlQZHkmYsQ1ZlMz9K3HOCQpShBlPISTwUo4=";

    /** Sets the installer as the device does for an app installed from the store; such an app is signed. */
    public static void installFromStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this installer package name, MainActivity redirects to StoreActivity (see
        // notInstalledFromTheStoreOpensTheStorePage).
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        sign();
    }

    /** Gives the app its signing certificate, as every installed package has (the API requests carry its hash). */
    public static void sign() {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the package's signature list with one certificate decoded from
        // SIGNING_CERTIFICATE.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(SIGNING_CERTIFICATE, Base64.DEFAULT))};
    }

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what setup posted to the main looper before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Opens a row's overflow menu and taps its entry at index. */
    public static void chooseFromMenu(View row, int index) {
        row.findViewById(R.id.overflowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content is a ListView; the latest popup window is the one the click just
        // opened.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Passes index as both position and id, with the item view taken from the adapter.
        menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work (network) goes on; 20 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so a true one returns at once. Otherwise the
        // loop idles, sleeps 20 ms and retries until 20000 ms have passed.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the AsyncTasks in flight have run, then runs what they posted back. */
    public static void idleUntilTasksDone() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask's pool is a ThreadPoolExecutor. No running thread and an empty queue mean the
        // tasks are done, and the idle after that runs what they posted to the main thread.
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notInstalledFromTheStoreOpensTheStorePage() {
        MainActivity activity = start().get();
        // The redirect is the intent the activity started; the activity finishes and leaves its
        // pager null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(activity.pager);
    }

    @Test
    public void installedFromTheStoreShowsTheFourTabsAndSeedsOnce() {
        installFromStore();
        MainActivity first = start().get();
        assertFalse(first.isFinishing());
        TabLayout tabs = (TabLayout) first.findViewById(R.id.tabLayout);
        // Four tabs, each with a custom TextView whose top compound drawable (index 1 of left,
        // top, right, bottom) is set.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        // The privacy fragment appears on the first start only; the second start below shares the
        // same app data.
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("privacy"));

        MainActivity second = start().get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("privacy"));
        // After two starts, playlists 1 to 3 each exist once, so seeding did not repeat.
        for (long id = 1; id <= 3; id++) {
            assertEquals(1, second.database.getPlaylistSummary(id).getCount());
        }
        // One visible summary, since the seeded playlists other than 3 are hidden from it (see
        // MediaDatabaseTest).
        assertEquals(1, second.database.getVisiblePlaylistSummaries().getCount());
        assertTrue(second.database.hasStationPlaylist(1));
    }

    @Test
    public void backOnATabWithNoHouseAdExits() throws Exception {
        installFromStore();
        // no house ad: the fetch never runs and none is left from an earlier start
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            // A do-nothing executor: AsyncTasks started under the paused looper are dropped, so no
            // house ad is fetched.
            @Override
            public void execute(Runnable task) {
            }
        });
        // Looks the field up by name; renaming AdLoader's ad field breaks this with
        // NoSuchFieldException.
        Field ad = AdLoader.class.getDeclaredField("ad");
        ad.setAccessible(true);
        ad.set(AdLoader.getInstance(), null);
        MainActivity activity = start().get();
        // With no ad to show, the first back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
