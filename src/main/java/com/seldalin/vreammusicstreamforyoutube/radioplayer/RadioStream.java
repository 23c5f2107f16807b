/*
 * Plays an internet radio station in a foreground service. The static RadioStream instance holds
 * the current station and context. StreamService reads that instance in onCreate and either
 * resolves a .pls, .ram or .wax playlist through PlaylistFetchTask or gives the URL straight to
 * MediaPlayer, starting playback once asynchronous preparation finishes. The ongoing notification
 * shows the station name and genre plus play/pause and close buttons, whose pending intents come
 * back to onStartCommand as actions. The service's callbacks dereference the instance, so it must
 * be set before the service starts.
 */
package com.seldalin.vreammusicstreamforyoutube.radioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.Station;

import java.io.IOException;

public class RadioStream {
    /**
     * Shared by the outer class and the nested service, and replaced on every getInstance call.
     */
    public static RadioStream instance;

    /**
     * The same id is used by startForeground and by notify, so the notification posted once the
     * stream is prepared replaces the foreground one.
     */
    public final int notificationId = 5315;
    public Station station;
    Context context;

    public RadioStream(Context context, Station station) {
        this.station = station;
        this.context = context;
    }

    public static synchronized RadioStream getInstance(Context context, Station station) {
        // Clearing first makes the null check below always pass, so each call builds a new
        // RadioStream for the given station.
        reset();

        if (instance == null) {
            instance = new RadioStream(context, station);
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void startStream() {
        // If the service is already running, only onStartCommand runs again and the station is not
        // reloaded, which is why RadioController stops it first.
        Intent i = new Intent(context, StreamService.class);
        context.startService(i);
    }
    public void stopStream() {
        Intent i = new Intent(context, StreamService.class);
        context.stopService(i);
    }


    public static class StreamService extends Service {
        private final String plsExtension = ".pls", ramExtension = ".ram", waxExtension = ".wax";
        MediaPlayer mediaPlayer;
        /**
         * Set in onPrepared. It gates resuming playback and decides whether the notification shows
         * the progress bar or the play/pause button.
         */
        boolean prepared;
        String streamUrl;
        /**
         * Created once and reused on every later notification rebuild.
         */
        RemoteViews notificationViews;

        private void resolvePlaylist(String url) {

            // onPostExecute runs on the main thread. If no line held a URL, an empty string
            // reaches prepareStream; if the service was destroyed meanwhile, nothing does.
            PlaylistFetchTask fetchTask = new PlaylistFetchTask(url) {
                //DONE downloading url list from server
                @Override
                protected void onPostExecute(String resolvedUrl) {
                    super.onPostExecute(resolvedUrl);
                    if (mediaPlayer != null)
                        prepareStream(resolvedUrl);
                }
            };
            // The thread pool executor lets the fetch run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void prepareStream(String url) {
            try {
                streamUrl = url;
                // Failures here are only logged, so prepared stays false and the notification
                // keeps showing the progress bar.
                mediaPlayer.setDataSource(url);

                //Async prepare the stream
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                Log.e("StreamService", "SecurityException");
            } catch (IllegalStateException e) {
                Log.e("StreamService", "IllegalStateException");
            } catch (IOException e) {
                Log.e("StreamService", "IOException");
            }
        }

        boolean isPlaying() {
            try {
                // MediaPlayer.isPlaying throws IllegalStateException in some player states, and
                // that case is reported as not playing.
                return mediaPlayer != null && mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        public boolean isPlaylistUrl(String url) {
            return url.contains(plsExtension) || url.contains(ramExtension) || url.contains(waxExtension);
        }

        public Notification buildNotification() {
            if (notificationViews == null) {
                notificationViews = new RemoteViews(this.getPackageName(), R.layout.notification);
            }

            Intent playPauseIntent = new Intent(StreamService.this, StreamService.class).setAction("com.seldalin.vreammusicstreamforyoutube.radioplayer.INTENT_PLAYPAUSE"),
                    openAppIntent = new Intent(StreamService.this, MainActivity.class),
                    clearIntent = new Intent(StreamService.this, StreamService.class).setAction("com.seldalin.vreammusicstreamforyoutube.radioplayer.INTENT_CANCEL");

            PendingIntent playPausePI = PendingIntent.getService(getApplicationContext(), 33, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent openAppPI = PendingIntent.getActivity(getApplicationContext(), 34, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent clearPI = PendingIntent.getService(getApplicationContext(), 35, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The station comes from the static instance, not from this service.
            notificationViews.setTextViewText(
                    R.id.line1TextView, instance.station.getName());
            notificationViews.setTextViewText(
                    R.id.line2TextView, instance.station.getGenre());
            notificationViews.setImageViewResource(
                    R.id.playPauseButton, isPlaying()
                            ? R.drawable.player_pause_button_selector
                            : R.drawable.player_play_button_selector);

            if (prepared) {
                notificationViews.setViewVisibility(R.id.progress_bar, View.GONE);
                notificationViews.setViewVisibility(R.id.playPauseButton, View.VISIBLE);
            } else {
                notificationViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                notificationViews.setViewVisibility(R.id.playPauseButton, View.GONE);
            }

            notificationViews.setOnClickPendingIntent(R.id.closeButton, clearPI);
            notificationViews.setOnClickPendingIntent(R.id.playPauseButton, playPausePI);

            Notification n = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.player_play_button)
                    .setContentIntent(openAppPI)
                    .setContent(notificationViews)
                    .setUsesChronometer(true)
                    .build();
            // Assigning the field replaces any flags the builder set, leaving only the ongoing
            // flag.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            return n;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported, so the service is driven only through start and stop
            // intents.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("StreamService", "onCreate");
            // This local variable shadows the streamUrl field, which is filled in later by
            // prepareStream.
            String streamUrl = instance.station.getUrl();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepared is set and start is called before the notification is built, so it
                    // shows the pause icon and hides the progress bar.
                    prepared = true;
                    mp.start();
                    Notification notification = buildNotification();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(instance.notificationId, notification);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(StreamService.this, getString(R.string.radio_error), Toast.LENGTH_LONG).show();
                    // Stopping the service releases the player in onDestroy. Returning false also
                    // tells MediaPlayer to invoke its completion listener.
                    instance.stopStream();
                    return false;
                }
            });
            if (isPlaylistUrl(streamUrl)) {
                resolvePlaylist(streamUrl);
            } else {
                prepareStream(streamUrl);
            }

        }

        @Override
        public void onDestroy() {
            if (isPlaying()) {
                mediaPlayer.stop();
            }

            // The player is released whether or not it was playing. Setting it to null makes a
            // pending playlist callback skip prepareStream.
            mediaPlayer.release();
            mediaPlayer = null;

            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A start without an action only posts the notification again.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
//                notification handling
                if(action.equals("com.seldalin.vreammusicstreamforyoutube.radioplayer.INTENT_CANCEL")) {
                    // The rest of this call still runs, so the notification is posted once more
                    // before the service is destroyed.
                    RadioStream.instance.stopStream();
                } else if (action.equals("com.seldalin.vreammusicstreamforyoutube.radioplayer.INTENT_PLAYPAUSE")) {
                    if (isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        // Only a prepared player may be started, so a tap during preparation does
                        // nothing.
                        if (prepared) {
                            mediaPlayer.start();
                        }
                    }
                }
            }
            // The notification is rebuilt on every start command, so the play/pause icon follows
            // the state that was just toggled.
            startForeground(instance.notificationId, buildNotification());
            // Not restarted after its process is killed: the station lives only in that process.
            return START_NOT_STICKY;
        }
    }
}
