/*
 * Builds a rectangular drawable filled with a vertical linear gradient. The ShaderFactory makes a
 * new shader on each resize, so the gradient always runs from the top edge to the current bottom
 * edge.
 */
package com.seldalin.vreammusicstreamforyoutube.webplayer;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class GradientFactory {
    public static PaintDrawable createGradientDrawable(final int[] colors, final float[] positions) {
        // The assert is checked only when assertions are enabled, and LinearGradient also rejects
        // arrays of different lengths.
        assert colors.length == positions.length;

        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.REPEAT);
            }
        };
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(shaderFactory);

        return drawable;
    }
}
