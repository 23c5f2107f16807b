package com.seldalin.vreammusicstreamforyoutube.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes screen-off, screen-on and unlock broadcasts to its listener. The popup service registers
 * it in code, so it needs no manifest entry.
 */
public class ScreenReceiver extends BroadcastReceiver {
    /**
     * screenOn is false only for SCREEN_OFF; SCREEN_ON and USER_PRESENT both give true.
     */
    public interface ScreenStateListener {
        void onScreenStateChanged(boolean screenOn);
    }

    /**
     * Must be set before the receiver is registered, because onReceive calls it without a null
     * check.
     */
    public ScreenStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The registered filter holds only SCREEN_OFF, SCREEN_ON and USER_PRESENT; the listener
        // checks the keyguard itself.
        listener.onScreenStateChanged(!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
    }
}
