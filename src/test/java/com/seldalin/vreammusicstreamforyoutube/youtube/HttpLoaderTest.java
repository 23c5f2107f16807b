/*
 * Sends the lyrics request through HttpLoader and checks the result. A known song returns 200, and
 * ModelParser.parseInfo turns its body into one ChannelInfo with artist, title, lyrics and page
 * URL. An unknown song returns 404.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.net.Uri;
import android.os.Bundle;

import com.seldalin.vreammusicstreamforyoutube.models.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    /** Loads the lyrics of a song with the URL and params LyricsFragment gives the loader. */
    private static HttpLoader.HttpResponse lyrics(String artist, String song) {
        // The artist and song go in a Bundle, apart from the fixed query already in the URL.
        Bundle params = new Bundle();
        params.putString("artist", artist);
        params.putString("song", song);
        // loadInBackground is called directly, so the request runs on the test thread and the
        // response comes straight back, with no loader framework involved.
        return new HttpLoader(RuntimeEnvironment.getApplication(), HttpLoader.HttpMethod.GET,
                Uri.parse("https://lyrics.wikia.com/api.php?action=lyrics&fmt=realjson"), params).loadInBackground();
    }

    @Test
    public void lyricsOfASongParseIntoAnInfo() {
        HttpLoader.HttpResponse response = lyrics("Lena Marlow", "Paper Planes Tonight");
        assertEquals(200, response.getStatusCode());
        ArrayList<ChannelInfo> infos = ModelParser.parseInfo(response.getBody());
        assertEquals(1, infos.size());
        ChannelInfo info = infos.get(0);
        assertEquals("Lena Marlow", info.getPublisher());
        assertEquals("Paper Planes Tonight", info.getSongTitle());
        // Only the opening of the lyrics is compared, so the embedded \n shows that line breaks
        // survive parsing while the rest of the text may vary.
        assertTrue(info.getLyrics().startsWith("Fold the letters, let them fly\npaper planes"));
        assertEquals("https://lyrics.wikia.com/wiki/Lena_Marlow:Paper_Planes_Tonight", info.getUrl());

        // Same artist, unknown title: the status code alone tells the missing song apart.
        assertEquals(404, lyrics("Lena Marlow", "No Such Song").getStatusCode());
    }
}
