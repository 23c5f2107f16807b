/*
 * Shows a policy page bundled in the app's assets inside a frameless dialog, with the header and
 * close button set in the app's asset font. Tapping the close button dismisses the dialog.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;

public class  PrivacyDialogFragment extends DialogFragment implements View.OnClickListener{

    WebView webView;

    public static PrivacyDialogFragment newInstance() {
        return new  PrivacyDialogFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.privacy_dialog, container, false);
        TextView header = (TextView)v.findViewById(R.id.header);
        Button closeButton = (Button)v.findViewById(R.id.closeButton);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/QuattrocentoSans-Regular.ttf");
        header.setTypeface(font);
        closeButton.setTypeface(font);
        closeButton.setOnClickListener(this);
        // A WebView from an earlier onCreateView is destroyed before the field takes the new one,
        // so recreating the view does not keep the old page alive.
        if(webView!=null)webView.destroy();
        webView = (WebView)v.findViewById(R.id.webView2);
        // The page is read from the app's packaged assets, so showing it needs no network access.
        webView.loadUrl("file:///android_asset/en/policy.html");
        return v;
    }

}
