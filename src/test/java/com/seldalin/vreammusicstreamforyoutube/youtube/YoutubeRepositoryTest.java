/*
 * Tests YoutubeRepository on trending videos, genre-topic search, keyword search and an account's
 * playlists, checking ids, order, titles, durations and counts. setUp signs in and sets the
 * country preference to US before each test. The repository comes from getInstance and its apiKey
 * is a public field, so tearDown clears it for the next test. The last test sets a refused key and
 * expects each call to return an empty list, keep the key and print one decryption failure.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeRepositoryTest {

    private Application app;
    /**
     * Taken from getInstance rather than built per test, which is why tearDown resets the state a
     * test may leave on it.
     */
    private final YoutubeRepository repository = YoutubeRepository.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivityStartTest.sign();
        // US is what the first trending checks expect; one test switches to JP itself, and this
        // line puts US back before the next.
        PreferenceHelper.putString(app, "country_pref_key", "US");
    }

    @After
    public void tearDown() {
        // Only the quota test sets apiKey; clearing it after every test keeps that key away from
        // the others.
        repository.apiKey = null;
    }

    /**
     * Keeps the list order, so comparing the result with assertEquals checks order as well as
     * membership.
     */
    private static List<String> ids(ArrayList<YoutubeVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YoutubeVideo video : videos) {
            ids.add(video.getmVideoId());
        }
        return ids;
    }

    @Test
    public void trendingFollowsTheCountryAndMusicOnly() {
        ArrayList<YoutubeVideo> us = repository.fetchMostPopularVideos(app, false);
        YoutubeVideo top = us.get(0);
        assertEquals("Lm2xHf6QaR0", top.getmVideoId());
        assertEquals("Lena Marlow - Paper Planes Tonight", top.getmTitle());
        assertEquals(198000, top.getmDuration());
        assertEquals(42100500, top.getmViewCount());
        assertTrue(ids(us).containsAll(Arrays.asList("Cp4kZr9WnE2", "Sd4hYp0CwI6")));
        // Fz9qRt2YnM6 is missing for US yet present for JP below, so the trending list follows the
        // country preference.
        assertFalse(ids(us).contains("Fz9qRt2YnM6"));

        // The preference is read on each call, so changing it between calls changes the result
        // without a new repository.
        PreferenceHelper.putString(app, "country_pref_key", "JP");
        List<String> jp = ids(repository.fetchMostPopularVideos(app, false));
        assertTrue(jp.contains("Fz9qRt2YnM6"));
        assertFalse(jp.contains("Cp4kZr9WnE2"));

        // music only: category 10, so the cooking video drops out
        List<String> music = ids(repository.fetchMostPopularVideos(app, true));
        // The JP preference is still in force here, so the music-only list is checked against the
        // JP set.
        assertTrue(music.contains("Fz9qRt2YnM6"));
        assertFalse(music.contains("Sd4hYp0CwI6"));
    }

    @Test
    public void genreSearchFindsTheTopicsVideosWithDurationsAndCounts() {
        // A topic id is the search term; the two results must come back in exactly this order.
        ArrayList<YoutubeVideo> jazz = repository.searchVideos(app, "/m/03_d0");
        assertEquals(Arrays.asList("Jz4cUe7QbL1", "Pk8sDw3HvF0"), ids(jazz));
        assertEquals("The Blue Lanterns - Slow Rain Waltz", jazz.get(0).getmTitle());
        assertEquals(388000, jazz.get(0).getmDuration());
        assertEquals(1204500, jazz.get(0).getmViewCount());
        assertEquals(30100, jazz.get(0).getmNumLikes());
    }

    @Test
    public void keywordSearchFollowsOrderAndMusicOnly() {
        // The third argument is the order ("date" here, "viewCount" below) and the last flag
        // limits the search to music.
        ArrayList<YoutubeVideo> byDate = repository.searchMusicVideos(app, "lena marlow", "date", false);
        assertEquals(Arrays.asList("Id2oQs5LuG0", "Lm2xHf6QaR0", "Yv7nQk3DsW9"), ids(byDate));
        assertEquals(402000, byDate.get(0).getmDuration());
        assertEquals(5100300, byDate.get(0).getmViewCount());

        // the music topic drops the talk show clip
        ArrayList<YoutubeVideo> music = repository.searchMusicVideos(app, "lena marlow", "viewCount", true);
        assertEquals(Arrays.asList("Lm2xHf6QaR0", "Yv7nQk3DsW9"), ids(music));
        // music.get(1) is Yv7nQk3DsW9; the check also covers its dislike count, which the other
        // tests do not read.
        assertEquals(224000, music.get(1).getmDuration());
        assertEquals(8800, music.get(1).getmNumDislikes());
    }

    @Test
    public void accountPlaylistsAndAPlaylistsVideos() throws Exception {
        String name = "ana.listener@example.com";
        Account account = new Account(name, "com.google");
        // shadowOf registers the account with Robolectric's AccountManager so the credential below
        // can find it by name.
        shadowOf(AccountManager.get(app)).addAccount(account);
        // the user allowed the app earlier
        AccountManager.get(app).setUserData(account, app.getPackageName(), "allowed");
        // The YouTube scope is requested; setSelectedAccountName picks the account added above.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app,
                Arrays.asList("https://www.googleapis.com/auth/youtube")).setSelectedAccountName(name);

        ArrayList<Playlist> playlists = repository.fetchPlaylists(app, credential);
        assertEquals(2, playlists.size());
        Playlist roadTrip = playlists.get(0);
        assertEquals("PLa7Rq2Road0Trip9Xk", roadTrip.getPlaylistId());
        assertEquals("Road trip", roadTrip.getPlaylistName());
        // The count of 4 matches the four video ids fetched from this playlist below.
        assertEquals(4, roadTrip.getNumElements());
        assertEquals("https://i.ytimg.com/vi/Rk1aNw0dUs7/default.jpg", roadTrip.getmSmallThumbnail());

        // 7 goes in as the playlist key and comes back on the videos, as the check on the second
        // one shows.
        ArrayList<YoutubeVideo> videos = repository.fetchPlaylistVideos(app, roadTrip.getPlaylistId(), 7, credential);
        assertEquals(Arrays.asList("Rk1aNw0dUs7", "Cp4kZr9WnE2", "Gs0hNc9WeY2", "Lm2xHf6QaR0"), ids(videos));
        assertEquals("Copper Kings - Gravel Road", videos.get(1).getmTitle());
        assertEquals(7, videos.get(1).getPlaylistKey());
    }

    @Test
    public void refusedWithQuotaSpentTheKeyStaysAndNothingComesBack() {
        // a 403 asks for the fallback key, which cannot be decrypted in this build (its failure is printed)
        PrintStream err = System.err;
        // System.err goes to a buffer so the printed failures can be counted; the finally puts it
        // back even if an assertion fails.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        repository.apiKey = "no-quota-key";
        try {
            assertEquals(0, repository.fetchMostPopularVideos(app, false).size());
            assertEquals(0, repository.searchVideos(app, "/m/03_d0").size());
            // A null order is accepted by searchMusicVideos.
            assertEquals(0, repository.searchMusicVideos(app, "lena marlow", null, true).size());
        } finally {
            System.setErr(err);
        }
        // The refused key is kept rather than replaced.
        assertEquals("no-quota-key", repository.apiKey);
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one is
        // the number of occurrences even when the text ends with the phrase: 3, one per call.
        assertEquals(3, printed.toString().split("GeneralSecurityException: no key", -1).length - 1);
    }
}
