/*
 * Drives the My Music import flow from start to finish through the activity, as the user would.
 * @Before starts the activity and opens the tab. Each test registers a Google account with
 * addAccount, then walks tapImport, pick and choose in that order. Between steps, the main looper
 * is idled so the queued work runs. tapImport answers the accounts permission prompt and returns
 * the chooser request, pick answers it with the test account, and choose taps a playlist and waits
 * for the save to finish.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.find;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.openMyMusic;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.row;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyProfileImportTest {

    /**
     * The one account name used everywhere: addAccount registers it and pick returns it as the
     * chosen name, so the app can only match the account if both use this constant.
     */
    static final String ANA = "ana.listener@example.com";

    /**
     * Both fields are set again by openTab before each test; list is the My Music list that the
     * tests read rows from.
     */
    MainActivity activity;
    RecyclerView list;

    /** Ana's Google account on the device; allowed: she let the app use it before. */
    static Account addAccount(boolean allowed) {
        // Registering the account on the shadow AccountManager makes it visible to the app's own
        // AccountManager calls. The user data keyed by the package name is what
        // consentIsAskedThenTheImportGoesOn later sets by hand to end the consent step.
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account(ANA, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        if (allowed) {
            AccountManager.get(app).setUserData(account, app.getPackageName(), "allowed");
        }
        return account;
    }

    @Before
    public void openTab() {
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        list = openMyMusic(activity);
    }

    /** Taps import; the user grants the accounts permission when asked. Returns the account chooser. */
    ShadowActivity.IntentForResult tapImport(boolean grant) {
        // Read before the tap because the outcome depends on the state before the click: with the
        // permission already granted, no system dialog is started, and the next started activity
        // is the chooser itself.
        boolean granted = activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
        row(list, "Import a YouTube playlist").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (!granted) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // the system's permission dialog
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            if (grant) {
                // The shadow grant comes before onRequestPermissionsResult so that any
                // checkSelfPermission the app makes while handling the result already sees it
                // granted.
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when nothing was started, which is how refusedPermissionOpensNoChooser proves that
        // no chooser opened.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The chooser answers with the account the user picked. */
    void pick(ShadowActivity.IntentForResult chooser) {
        // Only the low 16 bits are compared because a request made from a support Fragment carries
        // a fragment index in the high bits, for example 0x10002 & 0xffff gives 2.
        assertEquals(2, chooser.requestCode & 0xffff);
        // The expected component comes from the platform's own chooser intent, so the test does
        // not hard-code the chooser class.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .getComponent(), chooser.intent.getComponent());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ANA));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the playlist chooser, taps the playlist and waits until its videos are saved. */
    void choose(String title) throws Exception {
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog fragment only exists once the playlists for the account are ready, so
                // this condition stands for the playlists having loaded.
                return activity.getSupportFragmentManager().findFragmentByTag("PlaylistChoseDialogFragment") != null;
            }
        });
        RecyclerView playlists = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("PlaylistChoseDialogFragment").getView().findViewById(R.id.recyclerView);
        // A check that the chooser lists the account's playlists with their counts, whichever
        // title is then tapped.
        assertNotNull(find(row(playlists, "Focus"), "3 videos"));
        row(playlists, title).performClick();
        // the spinner shows while the videos are saved
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // Once the save ends, the chooser is gone from the fragment manager, so a later import
        // finds a fresh one.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PlaylistChoseDialogFragment"));
    }

    @Test
    public void importSavesTheChosenPlaylistWithItsVideos() throws Exception {
        addAccount(true);
        pick(tapImport(true));
        choose("Road trip");
        // Only the tapped playlist is added, with its own count, and the other playlist on offer
        // stays out of the list.
        assertNotNull(find(row(list, "Road trip"), "4 videos"));
        assertNull(row(list, "Focus"));
    }

    @Test
    public void refusedPermissionOpensNoChooser() {
        addAccount(true);
        assertNull(tapImport(false));
        assertEquals(activity.getString(R.string.account_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAccountChosenLoadsNothing() {
        addAccount(true);
        ShadowActivity.IntentForResult chooser = tapImport(true);
        // A cancelled chooser sends back no data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither a spinner nor a further screen such as the consent one may follow.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void importingAgainReplacesThePlaylist() throws Exception {
        addAccount(true);
        pick(tapImport(true));
        choose("Road trip");
        pick(tapImport(true));
        choose("Road trip");
        // Exactly one row with an unchanged count of 4, not 8, shows that the second import
        // replaced the playlist rather than adding to it.
        assertEquals(1, rows(list, "Road trip"));
        assertNotNull(find(row(list, "Road trip"), "4 videos"));
    }

    @Test
    public void consentIsAskedThenTheImportGoesOn() throws Exception {
        // Without the stored permission, the app must ask for consent after the account is picked.
        final Account account = addAccount(false);
        pick(tapImport(true));
        // The consent screen starts asynchronously. peek leaves it queued, so the get below
        // returns that same request.
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 separates the consent screen from the chooser's 2, after the same
        // low-16-bit masking as in pick.
        assertEquals(3, consent.requestCode & 0xffff);
        assertEquals(ANA, consent.intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        // the user allows the app on the consent screen
        AccountManager.get(activity).setUserData(account, activity.getPackageName(), "allowed");
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        choose("Focus");
        assertNotNull(find(row(list, "Focus"), "3 videos"));
    }
}
