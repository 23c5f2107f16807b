/*
 * Runs a music player as a draggable overlay window that stays above other apps. Floaty holds one
 * static instance with the head and body views, the notification and the playlist, and
 * FloatHeadService reads that instance to build a window whose vertical LinearLayout holds the
 * head above the body. Floaty.create must therefore set the instance before startFloatService,
 * because the service dereferences it in onCreate. Player views report user actions through
 * PlayerCallback, and the service turns them into intents, database writes or playlist updates.
 * When the screen rotates, the service stops and restarts itself and restores the head to the
 * nearer side edge.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.seldalin.vreammusicstreamforyoutube.AddToFavoriteActivity;
import com.seldalin.vreammusicstreamforyoutube.PlayerActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.database.MediaDatabase;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.yplayer.PlayerBodyView;
import com.seldalin.vreammusicstreamforyoutube.yplayer.PlayerHeadView;

import java.util.ArrayList;

/**
 * Also receives screen on, screen off and unlock events from the ScreenReceiver that the service
 * registers, and refreshes the notification text from them.
 */
public class Floaty implements ScreenReceiver.ScreenStateListener {
    public final Head headView;
    public final Body bodyView;
    public final Notification notification;
    public final FloatyListener listener;
    public final Context context;
    public final int notificationId;
    /**
     * Y position divided by the screen height before a rotation, so the same relative height can
     * be restored on the new height.
     */
    public float savedYRatio = 0;
    /**
     * Screen width before a rotation; onCreate compares savedX against half of it to pick the left
     * or right edge.
     */
    public float screenWidth = 0;
    public float savedX = 0;
    /**
     * Set by onConfigurationChanged and cleared by the next onCreate, which then uses savedX and
     * savedYRatio instead of the default top-right corner.
     */
    public boolean repositionPending = false;
    /**
     * Playlist and position handed to the head and body each time the service is created.
     */
    public ArrayList<YoutubeVideo> videos = new ArrayList<>();
    public int videoIndex;
    /**
     * The one popup the service works with; create replaces it with a new object and reset clears
     * it.
     */
    public static Floaty instance;
    /**
     * True between the service's onCreate and onDestroy; PopupController.isShowing reads it.
     */
    public boolean running = false;

    /**
     * Android service that owns the overlay window, with root layout, layout params and touch
     * dragging, for as long as it runs. It also handles the player's callbacks.
     */
    public static class FloatHeadService extends Service implements PlayerCallback {
        public WindowManager windowManager;
        public WindowManager.LayoutParams layoutParams;
        public LinearLayout rootLayout;
        ScreenReceiver screenReceiver;
        DisplayMetrics displayMetrics;
        MediaDatabase videoDatabase;

        // The last position of the window before it became minimised
        public int[] savedPosition = new int[2];

        /**
         * Distance from the window origin to the finger at ACTION_DOWN, kept so dragging moves the
         * window without jumping it under the finger.
         */
        float touchOffsetX = 0;
        float touchOffsetY = 0;
        /**
         * Set just before the service stops itself to open PlayerActivity, so a configuration
         * change arriving after that does not rebuild the popup.
         */
        boolean launchingPlayer = false;
        LocalBroadcastManager broadcastManager;

        /**
         * Gives the head and body the same list and index so both start on the same video.
         */
        private void refreshPlayerView() {
            if (instance.headView instanceof PlayerHeadView) {
                PlayerHeadView pv = (PlayerHeadView) instance.headView;
                pv.setPlaylist(this, instance.videos, instance.videoIndex);
            }
            updatePlayer(instance.videos, instance.videoIndex);
        }

        /**
         * Hands the head's own list, index and current seek position to PlayerActivity so playback
         * continues at the same point. It then stops this service, which removes the overlay in
         * onDestroy. If anything throws, for example the cast when the head is not a
         * PlayerHeadView, the exception is caught and nothing else happens.
         */
        private void openPlayerActivity() {
            try {
                PlayerHeadView pv = (PlayerHeadView) instance.headView;
                launchingPlayer = true;

                Intent intent = new Intent().setClass(this, PlayerActivity.class);
                // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK because
                // there is no calling task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("video_extra", pv.videoList);
                intent.putExtra("video_index_extra", pv.currentIndex);
                intent.putExtra("video_seekto_extra", pv.getCurrentSeekPosition());

                startActivity(intent);

                Intent intentStop = new Intent(this, FloatHeadService.class);
                stopService(intentStop);
            } catch (Exception e) {

            }
        }

        @Override
        public void shareVideo(YoutubeVideo video) {
            // Collapses the head first so the overlay does not sit over the share chooser.
            instance.headView.setExpanded(false);
            String url = "http://www.youtube.com/watch?v=" + video.getmVideoId();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, video.getmTitle());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);

            Intent chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.share_text));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(chooserIntent);
        }

        @Override
        public void openLink(String url) {
            if (!AppUtils.isBlank(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                instance.headView.setExpanded(false);
                Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        getString(R.string.view_on_internet));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(chooserIntent);
            }
        }

        /**
         * Only a PlayerBodyView takes the playlist; with any other Body this does nothing.
         * playFromQueue, playInPlayer and showPlaylist all end here.
         */
        public void updatePlayer(ArrayList<YoutubeVideo> list, int index) {
            if (instance.bodyView instanceof PlayerBodyView) {
                PlayerBodyView pv = (PlayerBodyView) instance.bodyView;
                pv.setPlaylist(this, list, index);
            }
        }

        @Override
        public void onPlayerModeChanged(boolean openFullPlayer) {
            // true hands playback over to the full-screen activity. false shrinks the window back
            // to the head at savedPosition.
            if (openFullPlayer) {
                openPlayerActivity();
            } else {
                // Collapse back to the head at its last position
                instance.bodyView.setVisibility(View.GONE);

                layoutParams.x = savedPosition[0];
                // The head is placed 36 pixels above the saved y: a saved position of (0, 500)
                // puts the window at (0, 464).
                layoutParams.y = savedPosition[1] - 36;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // FLAG_NOT_FOCUSABLE stops the collapsed window from taking key input, so keys go
                // to the app underneath.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

            }
            // Runs after both branches and applies whatever layoutParams now holds.
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }

        @Override
        public void saveVideo(YoutubeVideo video) {
            if (videoDatabase != null) {
                // Deletes by video id and then inserts, both under 1. addToQueue inserts under 2
                // without deleting first.
                videoDatabase.deleteVideo(video.getmVideoId(), 1);
                videoDatabase.insertVideo(video, 1L);
            }
        }

        @Override
        public void playFromQueue(ArrayList<YoutubeVideo> list, int index) {
            updatePlayer(list, index);
        }

        @Override
        public void addToQueue(YoutubeVideo video) {
            if (videoDatabase != null) {
                videoDatabase.insertVideo(video, 2L);
            }
        }

        @Override
        public void playInPlayer(ArrayList<YoutubeVideo> list, int index) {
            updatePlayer(list, index);
        }

        @Override
        public void showPlaylist(ArrayList<YoutubeVideo> list, int index) {
            updatePlayer(list, index);
        }

        @Override
        public void updatePlayerList(ArrayList<YoutubeVideo> list, int index) {
            // Goes the other way from updatePlayer: the head, not the body, receives the
            // selection.
            instance.headView.selectVideo(list, index);
        }

        @Override
        public void onPlaybackEnded(ArrayList<YoutubeVideo> list, int index) {

        }

        /**
         * Same handover as openPlayerActivity, except that the list and index come from the caller
         * while the seek position still comes from the head.
         */
        @Override
        public void openFullScreen(ArrayList<YoutubeVideo> list, int index) {
            try {
                PlayerHeadView pv = (PlayerHeadView) instance.headView;
                launchingPlayer = true;

                Intent intent = new Intent().setClass(this, PlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("video_extra", list);
                intent.putExtra("video_index_extra", index);
                intent.putExtra("video_seekto_extra", pv.getCurrentSeekPosition());

                startActivity(intent);

                Intent intentStop = new Intent(this, FloatHeadService.class);
                stopService(intentStop);
            } catch (Exception e) {

            }
        }

        @Override
        public void openAddToFavorite(ArrayList<YoutubeVideo> list, int index) {
            try {
                instance.headView.setExpanded(false);
                Intent intent = new Intent().setClass(this, AddToFavoriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An index outside the list throws here; the catch prints the trace and no
                // activity starts.
                intent.putExtra("video_extra", list.get(index));
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported; the popup runs only through startService.
            return null;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // For either orientation, unless the full player is being opened, the code records
            // where the head is and rebuilds the whole service. displayMetrics still holds the
            // size measured when the service started, so the saved width and ratio describe the
            // old orientation.
            if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) &&
                    !launchingPlayer) {
                int[] location = new int[2];
                rootLayout.getLocationOnScreen(location);

                instance.screenWidth = displayMetrics.widthPixels;
                instance.repositionPending = true;

                // While the body is visible the window is expanded, so the position saved before
                // expanding is used in place of the window's current location.
                if(instance.getBodyView().getVisibility() == View.VISIBLE) {
                    instance.savedX = savedPosition[0];
                    // Example: y 960 on a height of 1920 gives 0.5, which becomes y 540 when the
                    // next onCreate sees a height of 1080.
                    instance.savedYRatio = (float) savedPosition[1] / (float) displayMetrics.heightPixels;
                }
                else {
                    instance.savedX = location[0];
                    instance.savedYRatio = (float) location[1] / (float) displayMetrics.heightPixels;
                }

                // Detaching is reported before the stop and reattachment after the start.
                // startService returns at once, and the new onCreate then reads repositionPending.
                instance.listener.onFloatyDetaching(instance);
                instance.stopFloatService();

                instance.startFloatService();
                instance.listener.onFloatyReattached(instance);
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();

            // Requires Floaty.instance to be set already; every step below reads it.
            instance.running = true;

            // Screen on, screen off and unlock events reach instance.onScreenStateChanged through
            // the receiver.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            // Stays open for the service's lifetime and is closed in onDestroy.
            videoDatabase = new MediaDatabase(this);
            videoDatabase.open();

            screenReceiver = new ScreenReceiver();
            screenReceiver.listener = instance;
            registerReceiver(screenReceiver, filter);

            broadcastManager = LocalBroadcastManager.getInstance(this);

            refreshPlayerView();

            // Local broadcast paired with ACTION_PLAYER_STOP in onDestroy, so other app components
            // can tell whether the popup player is up.
            Intent intent = new Intent("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_START");
            broadcastManager.sendBroadcast(intent);

            // Root container that catches Back and Home and collapses the window as
            // onPlayerModeChanged(false) does. It only sees keys while the window's flags allow
            // focus, and collapsing sets FLAG_NOT_FOCUSABLE again.
            rootLayout = new LinearLayout(getApplicationContext()) {


                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                        instance.bodyView.setVisibility(GONE);

                        layoutParams.x = savedPosition[0];
                        layoutParams.y = savedPosition[1] - 36;
                        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
                        windowManager.updateViewLayout(rootLayout, layoutParams);

                        // Consumes the key so it is not passed on after collapsing.
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Get the screen size
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Position the window initially
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // With top-left gravity, x and y are offsets from the screen's top-left corner, which
            // is what the drag arithmetic below assumes.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            if (instance.repositionPending) {
                instance.repositionPending = false;

                // Snaps to the nearer side edge. With an old width of 1080, a savedX of 300 is
                // below 540 and gives x 0, while a savedX of 800 gives x equal to the new width.
                if (instance.savedX < instance.screenWidth / 2)
                    layoutParams.x = 0;
                else
                    layoutParams.x = displayMetrics.widthPixels;

                layoutParams.y = (int) (instance.savedYRatio * displayMetrics.heightPixels);
            }
            else {
                // A fresh popup starts at the top-right corner.
                layoutParams.x = displayMetrics.widthPixels;
                layoutParams.y = 0;
            }

            // Only the head shows at first; the body stays hidden until the player expands it.
            instance.bodyView.setVisibility(View.GONE);

            // Init the floating head view
            instance.headView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN records the offset and toggles the head's controls. ACTION_MOVE
                    // moves the window: with the window at x 100 and the finger at raw x 130 the
                    // offset is 30, so moving the finger to 230 puts the window at 200.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Save the difference the user touched on the view and the current window position
                            touchOffsetX = event.getRawX() - layoutParams.x;
                            touchOffsetY = event.getRawY() - layoutParams.y;

                            instance.headView.toggleControls();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Move the window all relative to user touch
                            layoutParams.x = Math.round(event.getRawX() - touchOffsetX);
                            layoutParams.y = Math.round(event.getRawY() - touchOffsetY);

                            windowManager.updateViewLayout(rootLayout, layoutParams);
                            break;

                        default:
                            break;
                    }
                    // Returning true claims the whole gesture so MOVE events keep arriving.
                    return true;
                }
            });

            // The root is attached to the window while still empty, and the head and body are
            // added to it afterwards.
            windowManager.addView(rootLayout, layoutParams);

            // If it already has a parent, remove it from that parent
            if (instance.bodyView.getParent() != null)
                ((ViewGroup) instance.bodyView.getParent()).removeView(instance.bodyView);

            rootLayout.setFocusable(true);

            LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The head hugs the top right of the root and the body fills the rest when it is
            // shown.
            headParams.gravity = Gravity.TOP | Gravity.RIGHT;
            bodyParams.gravity = Gravity.TOP;
            rootLayout.addView(instance.headView, headParams);
            rootLayout.addView(instance.bodyView, bodyParams);

            // Called last, after both views are attached, so the listener can start playback on a
            // view that is already live.
            instance.listener.onFloatyCreated(instance);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Undoes onCreate: receiver, database, views and window, then the stop broadcast and
            // removal of the foreground notification.
            instance.running = false;
            unregisterReceiver(screenReceiver);
            videoDatabase.close();

            if (rootLayout != null) {
                try {
                    // Any failure while stopping the head's progress updates is ignored so the
                    // window is still removed.
                    instance.headView.stopProgressUpdates();
                } catch (Exception ex) {

                }
                rootLayout.removeAllViews();
                windowManager.removeView(rootLayout);
            }

            Intent intent = new Intent("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_STOP");
            broadcastManager.sendBroadcast(intent);

            stopForeground(true);
        }

        @Override
        public void onRebind(Intent intent) {
            super.onRebind(intent);
        }

        /**
         * Runs on every startService. It measures the display again and promotes the service to
         * the foreground with the popup's notification. START_STICKY asks the system to restart
         * the service if it is killed.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("Floaty", "onStartCommand");

            // Get the screen size
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Run in the foreground with the popup's notification
            startForeground(instance.notificationId, instance.notification);

            return START_STICKY;
        }
    }

    public Floaty(Context context, ArrayList<YoutubeVideo> videoList, int index, Head hv, Body bv, int notificationId, Notification notification, FloatyListener listener) {
        headView = hv;
        bodyView = bv;
        this.context = context;
        this.notification = notification;
        this.notificationId = notificationId;
        this.listener = listener;
        videos = videoList;
        videoIndex = index;
    }

    public static Notification buildNotification(Context context, String title, String info, int icon, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(info)
                .setSmallIcon(icon)
                .setContentIntent(intent);

        return builder.build();
    }

    /**
     * reset clears the old instance first, so each call constructs a new Floaty and replaces the
     * one the service reads. synchronized keeps two concurrent calls from interleaving.
     */
    public static synchronized Floaty create(Context context, ArrayList<YoutubeVideo> videoList, int index, Head headView, Body bodyView, int notificationId, Notification notification, FloatyListener listener) {
        reset();

        if (instance == null) {
            instance = new Floaty(context, videoList, index, headView, bodyView, notificationId, notification, listener);
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        // Screen on with no keyguard calls setRunning(true), and screen off calls
        // setRunning(false). Screen on while still locked changes nothing. The text that
        // setRunning returns becomes the notification text.
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardActive = km.inKeyguardRestrictedInputMode();

        // Screen on and keyguard inactive: the user has dismissed the keyguard
        if (!isKeyguardActive && screenOn) {
            String status = headView.setRunning(true);
            instance.showNotification(context,
                    context.getString(R.string.app_name),
                    status,
                    headView.playIconResId,
                    notification.contentIntent);
        }
        else if (!screenOn) {
            String status = headView.setRunning(false);
            instance.showNotification(context,
                    context.getString(R.string.app_name),
                    status,
                    headView.playIconResId,
                    notification.contentIntent);
        }
    }

    public View getBodyView() {
        return instance.bodyView;
    }

    /**
     * Posts under notificationId, the same id startForeground used, so it replaces the popup's
     * notification instead of adding a second one.
     */
    public void showNotification(Context context, String title, String text, int icon, PendingIntent pi) {
        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pi);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * onCreate runs only on the first start; later starts only reach onStartCommand.
     */
    public void startFloatService() {
        // Start a foreground service with head view
        Intent serviceIntent = new Intent(context, FloatHeadService.class);
        context.startService(serviceIntent);
    }

    public void stopFloatService() {
        Intent serviceIntent = new Intent(context, FloatHeadService.class);
        context.stopService(serviceIntent);
    }
}
