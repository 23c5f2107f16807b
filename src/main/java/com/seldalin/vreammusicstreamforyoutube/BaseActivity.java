package com.seldalin.vreammusicstreamforyoutube;

import android.support.v7.app.AppCompatActivity;

import com.seldalin.vreammusicstreamforyoutube.database.MediaDatabase;

/**
 * Base of the app's activities: holds the open database for the fragments and dialogs it hosts.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Stays null unless the subclass opens it, as AddToFavoriteActivity does in onCreate.
     */
    public MediaDatabase database;
}
