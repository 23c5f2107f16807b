/*
 * A VideoView whose measured size is always the stored fallback pair instead of what the parent
 * offers; the pair starts as 200 by 114 dp converted to pixels. setVideoSize replaces the pair,
 * fixes the surface to the same size and asks for a new layout.
 */
package com.seldalin.vreammusicstreamforyoutube.yplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    protected int fallbackWidth = dpToPx(200);
    protected int fallbackHeight = dpToPx(114);

    private int dpToPx(int dp) {
        float screenDensity = this.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 114 dp at density 1.5 gives 171 + 0.5 → 171, and at density
        // 2.625 gives 299.25 + 0.5 → 299.
        return (int) (dp * screenDensity + 0.5F);
    }
    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoSize(int width, int height) {
        fallbackHeight = height;
        fallbackWidth = width;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(fallbackWidth, fallbackHeight);

        // Replaces what super measured, so parent constraints never change the view's size.
        setMeasuredDimension(fallbackWidth, fallbackHeight);
    }

    public void setAutoPlayerHeightRelativeToWidth() {
        // Needs a pixel width in the layout params: a width of 640 gives a height of 360.
        getLayoutParams().height = (int) (getLayoutParams().width * 0.5625); //9:16
        setVideoSize(getLayoutParams().width, getLayoutParams().height);
    }
}
