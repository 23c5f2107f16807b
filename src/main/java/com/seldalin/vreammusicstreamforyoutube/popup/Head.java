/*
 * Base class for the draggable head of the popup window. FloatHeadService attaches the touch
 * listener and calls these hooks; subclasses supply the behaviour.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import java.util.ArrayList;

/**
 * The draggable head of the floating popup. The methods are hooks with empty defaults.
 */
public class Head extends RelativeLayout {
    public int playIconResId; // small icon used for notifications

    public Head(Context context) {
        super(context);
    }

    public Head(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Head(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews(Context context) {
    }

    public void stopProgressUpdates() {
    }

    public void selectVideo(ArrayList<YoutubeVideo> list, int index) {
    }

    /**
     * The returned string becomes the notification's text on screen changes. This default returns
     * null.
     */
    public String setRunning(boolean unlocked) {
        return null;
    }

    public void toggleControls() {
    }

    public void setExpanded(boolean expanded) {

    }
}
