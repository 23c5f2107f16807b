/*
 * Shows a full-frame dialog with a single advertisement image taken from AdLoader. onCreate
 * fetches the ad, sends an AdDisplay analytics event and records in the MyPrefs preferences how
 * often this ad was shown and which ad was shown last. onCreateView loads the ad image with Glide
 * and wires the image and the close button to onClick. Tapping the image sends an AdClick event
 * and opens the advertised app's store page, and either tap dismisses the dialog.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.models.Advertisement;
import com.seldalin.vreammusicstreamforyoutube.youtube.AdLoader;

public class MyAdDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreate and read by onCreateView and onClick, so both depend on onCreate having run
     * first.
     */
    Advertisement ad;
    private ImageView adImage;
    private ImageButton closeButton;
    public static MyAdDialogFragment newInstance(){
        return new MyAdDialogFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.imageView:
                // The link is appended as the id parameter of a store details address, in both the
                // market URI and the web URL.
                String url = ad.getAdAppLink();

                AnalyticsTracker.getInstance().sendEvent(url, "AdClick");
                Intent intent;
                try {
                    // The market URI is tried first; if no activity handles it,
                    // ActivityNotFoundException falls back to the web store page.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ url));
                    startActivity(intent);

                } catch (android.content.ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url));
                    getActivity().startActivity(intent);
                }
                // Dismisses after either branch, so the dialog closes on every image tap.
                dismiss();
                break;

            case R.id.closeButton2:
                dismiss();break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog frame, with the Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        ad = AdLoader.getInstance().getAd();
        SharedPreferences myPrefs = getActivity().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        // A per-ad counter keyed by gwAd plus the ad id, starting from 0, so a first display
        // stores 1 and an ad shown twice before stores 3.
        int adDisplayCounter = myPrefs.getInt(
                "gwAd" + ad.getAdId(), 0) + 1;
        AnalyticsTracker.getInstance().sendEvent(ad.getAdAppLink(), "AdDisplay");
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt("GOLDEN_LAST_APP_ID", ad.getAdId());
        prefsEditor.putInt("gwAd" + ad.getAdId(), adDisplayCounter);

        // commit writes synchronously before onCreate returns.
        prefsEditor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_ad_layout, container, false);
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/QuattrocentoSans-Bold.ttf");
        Typeface lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/QuattrocentoSans-Regular.ttf");

        TextView headerView = (TextView) rootView.findViewById(R.id.header);
        headerView.setTypeface(lightFont);
        adImage = (ImageView) rootView.findViewById(R.id.imageView);
        closeButton = (ImageButton) rootView.findViewById(R.id.closeButton2);
        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form in Glide's
        // disk cache.
        Glide.with(this).load(ad.getAdImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(adImage);
        adImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return rootView;
    }

}
