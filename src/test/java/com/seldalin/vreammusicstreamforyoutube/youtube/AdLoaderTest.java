/*
 * Checks how AdLoader picks the next advertisement. It passes -1 as the last shown id and expects
 * ad 7, then passes 7 and expects ad 12 with its app link and image.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import com.seldalin.vreammusicstreamforyoutube.models.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void fetchesTheAdAfterTheLastShownOne() {
        AdLoader loader = AdLoader.getInstance();
        loader.fetchAd(9, -1);
        assertEquals(7, loader.getAd().getAdId());

        // The same loader is used again, so getAd now returns the ad fetched after 7, not the
        // earlier one.
        loader.fetchAd(9, 7);
        Advertisement ad = loader.getAd();
        assertEquals(12, ad.getAdId());
        assertEquals("com.example.partner.lyricbook", ad.getAdAppLink());
        assertEquals("https://ads-host.example/img/lyricbook.png", ad.getAdImage());
    }
}
