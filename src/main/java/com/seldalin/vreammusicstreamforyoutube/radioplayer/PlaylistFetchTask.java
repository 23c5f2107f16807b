/*
 * Downloads a text resource on a background thread and returns the first line that contains
 * "http", cut so it begins at that "http". It returns an empty string when no line matches or the
 * download fails. Callers override onPostExecute to receive the result.
 */
package com.seldalin.vreammusicstreamforyoutube.radioplayer;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class PlaylistFetchTask extends AsyncTask<Void, Void, String> {
    String url;
    StringBuilder result;

    public PlaylistFetchTask(String url) {
        this.url = url;
    }

    protected String doInBackground(Void... params) {
        try {
            URL playlist = new URL(url);
            URLConnection connection = playlist.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;

            result = new StringBuilder();
            // Only the first line containing a URL is used
            while ((inputLine = in.readLine()) != null) {
                if (inputLine.contains("http")) {
                    inputLine = inputLine.substring(inputLine.indexOf("http"));
                    result.append(inputLine);
                    break;
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // result stays null when opening the URL or the connection throws before the builder is
        // created, so an empty string is returned in that case too.
        return result == null ? "" : result.toString();
    }


}
