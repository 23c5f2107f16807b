/*
 * Checks YoutubeVideo's Parcelable round trip and its duration parser; it runs under Robolectric
 * so that the framework Parcel works in a JVM test.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoTest {

    @Test
    public void parcelRoundTripKeepsTheCarriedFields() {
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("abc");
        video.setmTitle("Song");
        video.setmAuthorName("Band");
        video.setmViewCount(1234);
        video.setmDuration(215000);
        // The channel thumbnail is set but comes back null after the round trip, which shows
        // writeToParcel leaves it out.
        video.setmChannelThumbnail("not carried");
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        YoutubeVideo copy = YoutubeVideo.CREATOR.createFromParcel(parcel);
        assertEquals("abc", copy.getmVideoId());
        assertEquals("Song", copy.getmTitle());
        assertEquals("Band", copy.getmAuthorName());
        assertEquals(1234, copy.getmViewCount());
        assertEquals(215000, copy.getmDuration());
        assertNull(copy.getmChannelThumbnail());
    }

    @Test
    public void durationIsParsedToMilliseconds() {
        YoutubeVideo video = new YoutubeVideo();
        // PT1H2M3S is 3600 + 120 + 3 = 3723 s, returned as 3723000 ms; PT0S parses to 0.
        assertEquals(Integer.valueOf(3723000), video.parseYTDuration("PT1H2M3S"));
        assertEquals(Integer.valueOf(245000), video.parseYTDuration("PT4M5S"));
        assertEquals(Integer.valueOf(0), video.parseYTDuration("PT0S"));
    }
}
