/*
 * Tests two ModelParser reads. Videos written to the FileCache as Gson JSON parse back with id,
 * title, likes and duration intact. A genre response yields genres only when its status code is
 * 200: entities are unescaped and a missing count reads as 0. A non-200 status or text that is not
 * JSON gives an empty list rather than an exception.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.seldalin.vreammusicstreamforyoutube.cache.FileCache;
import com.seldalin.vreammusicstreamforyoutube.models.Genre;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

    @Test
    public void cachedVideosReadBackFromTheFileCache() {
        Context context = RuntimeEnvironment.getApplication();
        // Before the write, the unwritten cache must read back as an empty string.
        assertEquals("", FileCache.readCache(context, FileCache.CacheFile.VIDEOS_TOP_CHART_CACHE));
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("abc");
        video.setmTitle("Song");
        video.setmNumLikes(7);
        video.setmDuration(215000);
        ArrayList<YoutubeVideo> list = new ArrayList<>();
        list.add(video);
        // written as the Trending and genre screens write their caches
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(list);
        FileCache.writeCache(context, json, FileCache.CacheFile.VIDEOS_TOP_CHART_CACHE);

        ArrayList<YoutubeVideo> videos = ModelParser.parseVideos(FileCache.readCache(context, FileCache.CacheFile.VIDEOS_TOP_CHART_CACHE));
        assertEquals(1, videos.size());
        assertEquals("abc", videos.get(0).getmVideoId());
        assertEquals("Song", videos.get(0).getmTitle());
        assertEquals(7, videos.get(0).getmNumLikes());
        assertEquals(215000, videos.get(0).getmDuration());
    }

    @Test
    public void genresAreReadOnlyFromAnOkResponse() {
        // The first name carries &amp; so decoding to & can be checked; the second genre has no
        // count or id.
        String ok = "{\"response\":{\"statusCode\":200,\"data\":{\"genrelist\":{\"genre\":["
                + "{\"name\":\"Rock &amp; Roll\",\"count\":12,\"id\":3},{\"name\":\"Jazz\"}]}}}}";
        ArrayList<Genre> genres = ModelParser.parseGenres(ok);
        assertEquals(2, genres.size());
        assertEquals("Rock & Roll", genres.get(0).getName());
        assertEquals(12, genres.get(0).getCount());
        // A genre without count parses with 0 rather than failing.
        assertEquals(0, genres.get(1).getCount());
        // The string has no other "200", so replace changes only the status code to 500.
        assertEquals(0, ModelParser.parseGenres(ok.replace("200", "500")).size());
        assertEquals(0, ModelParser.parseGenres("not json").size());
    }
}
