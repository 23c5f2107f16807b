package com.seldalin.vreammusicstreamforyoutube;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown instead of the app when it was not installed from the store: asks the user to install it
 * from there, and a tap opens its store page.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = new TextView(this);
        messageView.setText(R.string.install_from_store);
        messageView.setPadding(48, 48, 48, 48);
        // The whole message is the tap target.
        messageView.setOnClickListener(this);
        setContentView(messageView);
    }

    @Override
    public void onClick(View v) {
        try {
            // The market: scheme needs the store app. Without one, startActivity throws and the
            // store's web page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
