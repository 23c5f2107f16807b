/*
 * A RelativeLayout container for the popup's expanded area; the service keeps it hidden while only
 * the head shows and reveals it below the head.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The body of the floating popup, shown below the head.
 */
public class Body extends RelativeLayout {
    public Body(Context context) {
        super(context);
    }

    public Body(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Body(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty hook; a subclass can override it to build its child views.
     */
    public void initViews(Context context) {


    }
}
