package com.seldalin.vreammusicstreamforyoutube;

import android.os.Bundle;

import com.seldalin.vreammusicstreamforyoutube.database.MediaDatabase;
import com.seldalin.vreammusicstreamforyoutube.dialogs.AddToFavDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

/**
 * Shows the add-to-favourites dialog for the video in "video_extra" over the players; the dialog
 * finishes this activity when it closes.
 */
public class AddToFavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the dialog is created, since the dialogs hosted here use this activity's
        // database; it is closed again in onDestroy.
        database = new MediaDatabase(this);
        database.open();
        // After recreation the fragment manager restores the dialog itself, so showing it again
        // would stack a second one.
        if (savedInstanceState == null) {
            YoutubeVideo video = getIntent().getParcelableExtra("video_extra");
            AddToFavDialogFragment.newInstance(video).show(getSupportFragmentManager(), "AddToFavDialogFragment");
        }
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
