/*
 * Activity-side entry point for the popup player. show builds the head and body player views and
 * their notification, creates the Floaty singleton and starts its service, checking the overlay
 * permission first on Android M and later. The permission result arrives through onActivityResult
 * with request code 16, which the owning activity must forward here. dismiss stops the service and
 * tells the listener the popup closed.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.yplayer.PlayerBodyView;
import com.seldalin.vreammusicstreamforyoutube.yplayer.PlayerHeadView;

import java.util.ArrayList;

public class PopupController {
    PopupListener listener;
    Activity activity;
    Floaty floaty;
    LocalBroadcastManager broadcastManager;

    public interface PopupListener
    {
        void onPopupClosed();
    }

    public PopupController(Activity activity, PopupListener listener) {
        this.activity = activity;
        this.listener = listener;

        broadcastManager = LocalBroadcastManager.getInstance(this.activity);
    }

    public static PopupController create(Activity activity, PopupListener listener) {
        return new PopupController(activity, listener);
    }

    /**
     * Stops the service whether or not it is running. The listener is told only if this controller
     * has created a popup before.
     */
    public void dismiss() {
        Intent serviceIntent = new Intent(activity, Floaty.FloatHeadService.class);
        activity.stopService(serviceIntent);

        if (floaty != null && listener != null) {
            listener.onPopupClosed();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the request code requestOverlayPermission uses, so this branch handles only the
        // return from the overlay settings screen.
        if (requestCode == 16) {
            if (Settings.canDrawOverlays(activity)) {
                if (floaty != null) {
                    floaty.startFloatService();
                }
            } else {
                // Permission still missing: the popup does not start, and a dialog shows the
                // HTML-formatted explanation instead.
                Spanned msg = Html.fromHtml(activity.getString(R.string.overlay_permission_text));

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(msg);
                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }

    /**
     * Stops any earlier popup first. The new views live in a window owned by the service, so they
     * are built on the application context rather than the activity.
     */
    public void show(final ArrayList<YoutubeVideo> list, int index, final int startPosition) {
        dismiss();

        Context c = activity.getApplicationContext();

        final PlayerHeadView headView = new PlayerHeadView(c);

        final PlayerBodyView bodyView = new PlayerBodyView(c);

        Notification n = headView.createNotification();

        AnalyticsTracker.getInstance().sendScreen("Popup Player");

        // The head's layout must contain R.id.button_close, because the click handler is attached
        // to that view directly.
        ImageButton buttonClose = (ImageButton) headView.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsTracker.getInstance().sendAction("Close Popup");

                //Player closed
                Intent intent = new Intent("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED");
                broadcastManager.sendBroadcast(intent);
            }
        });

        //create floaty instance
        floaty = Floaty.create(c,
                list,
                index,
                headView,
                bodyView,
                1500,
                n,
                new FloatyListener() {
                    @Override
                    public void onFloatyDetaching(Floaty popup) {

                    }

                    @Override
                    public void onFloatyReattached(Floaty popup) {

                    }


                    @Override
                    public void onFloatyCreated(Floaty popup) {
                        if (headView != null) {
                            headView.playFromPosition(startPosition);
                        }
                    }
                });

        if (floaty != null) {
            // Before M there is no runtime overlay permission, so the service starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestOverlayPermission();
            } else {
                floaty.startFloatService();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestOverlayPermission() {
        // Without permission, the settings screen opens and the start waits for onActivityResult.
        // With permission, the service starts here.
        if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 16);
        } else {
            if (floaty != null) {
                floaty.startFloatService();
            }
        }
    }

    /**
     * True only while a popup object exists and its service is between onCreate and onDestroy.
     */
    public boolean isShowing() {
        return Floaty.instance != null && Floaty.instance.running;
    }
}
