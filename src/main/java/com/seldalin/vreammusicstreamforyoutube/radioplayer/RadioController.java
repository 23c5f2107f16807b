/*
 * Starts and stops radio playback for an activity by sending intents to StreamService. start first
 * stops any running service. It then creates a fresh RadioStream for the station and has it start
 * the service again.
 */
package com.seldalin.vreammusicstreamforyoutube.radioplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.models.Station;

public class RadioController {

    RadioStream radioStream;
    Activity activity;

    public RadioController(Activity activity) {
        this.activity = activity;
    }

    static public RadioController create(Activity activity) {
        return new RadioController(activity);
    }

    public void stop() {
        Intent i = new Intent(activity, RadioStream.StreamService.class);
        activity.stopService(i);
    }

    public void start(Station station) {
        stop();

        Context c = activity.getApplicationContext();

        Intent notificationIntent = new Intent(c, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // getInstance always replaces the shared instance, so the newly created service reads this
        // station in its onCreate.
        radioStream = RadioStream.getInstance(c, station);
        if (radioStream != null) {
            radioStream.startStream();
        }
    }
}
