/*
 * Shows a bundled HTML page, credits, support or privacy policy, in a WebView under a toolbar with
 * a title and a back button. newInstance stores the page type's ordinal in the arguments, and
 * onCreateView maps it back through values() to choose the title and the asset path. Credits and
 * support load from a folder named by the R.string.lang resource, while the privacy policy always
 * loads from en. The back button leads to goBack.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.SettingItem;

/**
 * Class that loads webviews
 */
public class WebFragment extends ToolbarFragment implements View.OnClickListener {

    WebView webView;
    SettingItem.SettingType pageType;
    AppCompatTextView titleView;

    /**
     * The stored ordinal is read back through values(), so the enum's constant order is what ties
     * the two together.
     */
    public static WebFragment newInstance(SettingItem.SettingType pageType) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_data_type", pageType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.backButton:goBack();break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.web_fragment, container, false);
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.backButton);
        titleView = (AppCompatTextView) rootView.findViewById(R.id.titleTextView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The fragment can outlive its view, so a WebView from an earlier onCreateView is
        // destroyed before the field points at the new one.
        if (webView != null)
            webView.destroy();
        webView = (WebView) rootView.findViewById(R.id.webView1);
        // The same font asset is applied to the toolbar title and to the title view.
        String fontPath = "fonts/Rubik-Light.ttf";
        AppUtils.applyToolbarTitleFont(toolbar, activity, fontPath);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
        titleView.setTypeface(typeface);
        backBtn.setOnClickListener(this);

        String lang = getString(R.string.lang);

        if (getArguments() != null) {

            int pageType = getArguments().getInt("bundle_key_data_type");
            // A missing key reads as 0 and selects the first SettingType constant.
            this.pageType = SettingItem.SettingType.values()[pageType];

            // Any other page type leaves the title unset and loads nothing into the WebView.
            switch (this.pageType){
                case SETTINGS_CREDIT:
                    titleView.setText(R.string.credit_settings);
                    webView.loadUrl("file:///android_asset/" + lang + "/credit.html");
                    break;
                case SETTINGS_HELP:
                    titleView.setText(R.string.support_settings);
                    webView.loadUrl("file:///android_asset/" + lang + "/support.html");
                    break;
                case SETTINGS_PRIVACY:
                    titleView.setText(R.string.privacy_policy);
                    webView.loadUrl("file:///android_asset/en/policy.html");
                    break;
            }
        }
        // The WebView is passed to showContent even when no page was loaded.
        showContent(webView);
        return rootView;
    }

}
