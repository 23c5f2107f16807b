/*
 * Checks that PlaylistFetchTask turns a .pls URL into the stream URL it lists, and into an empty
 * string when the station does not exist.
 */
package com.seldalin.vreammusicstreamforyoutube.radioplayer;

import android.os.AsyncTask;

import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFetchTaskTest {

    /** Runs the task on the thread pool as the radio service does and waits for its result. */
    private static String resolve(String url) throws Exception {
        // The one-element array lets the anonymous task write its result out; onPostExecute fills
        // it on the main looper, which idleUntil keeps running. An empty string still counts as
        // done, because only null means no result yet.
        final String[] resolved = new String[1];
        new PlaylistFetchTask(url) {
            @Override
            protected void onPostExecute(String s) {
                resolved[0] = s;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resolved[0] != null;
            }
        });
        return resolved[0];
    }

    @Test
    public void plsResolvesToTheStreamUrl() throws Exception {
        assertEquals("http://yp.shoutcast.com/stream/99301",
                resolve("http://yp.shoutcast.com/sbin/tunein-station.pls?id=99301"));
        // no such station: 404, no URL
        assertEquals("", resolve("http://yp.shoutcast.com/sbin/tunein-station.pls?id=1"));
    }
}
