/*
 * A TextView that sets its typeface from a font file in the app's assets, either from the
 * fontAsset XML attribute or by name at runtime. The XML path takes a full asset path, while
 * setCustomFont builds the path from a bare name.
 */
package com.seldalin.vreammusicstreamforyoutube.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;

public class CustomTextView extends TextView {
    public String fontAsset = null;

    /**
     * No AttributeSet is read here, so fontAsset stays null and the default typeface is kept.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // The XML value is a full asset path, used as is.
        fontAsset = a.getString(R.styleable.CustomTextView_fontAsset);
        if (fontAsset != null)
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontAsset));
        a.recycle();
    }

    public void setCustomFont(String asset) {
        fontAsset = asset;
        // The name is wrapped into a path, so "title" loads fonts/title.ttf, whereas the XML
        // attribute must already hold the full path.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontAsset + ".ttf"));
    }

}
