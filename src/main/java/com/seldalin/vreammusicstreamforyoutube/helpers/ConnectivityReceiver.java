/*
 * Sends each connectivity broadcast on to one static listener as an online flag, which
 * NetworkUtils computes at the moment the broadcast arrives.
 */
package com.seldalin.vreammusicstreamforyoutube.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the listener whether the device is online each time connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so only one listener at a time; while it is null, broadcasts are ignored.
     */
    public static ConnectivityListener listener;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onConnectivityChanged(NetworkUtils.isNetworkAvailable(context));
        }
    }
}
