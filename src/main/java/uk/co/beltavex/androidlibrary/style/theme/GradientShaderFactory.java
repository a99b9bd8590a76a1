/*
 * Creates a LinearGradient for a ShapeDrawable on each resize, from the gradient stored under one
 * key in ThemeManager. Stop offsets and coordinates come from the theme and are recomputed for the
 * new width and height. Colors are parsed from color references through the theme when
 * gradientColorRefsByKey holds the key; otherwise they come from gradientColorsByKey.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    private ThemeManager theme;
    private String key;
    private Shader.TileMode tileMode;

    GradientShaderFactory(ThemeManager t, String k, Shader.TileMode m) {
        theme = t;
        key = k;
        tileMode = m;
    }

    @Override
    public final Shader resize(int w, int h) {

        float[] offsets = theme.adjustGradientStops(key, w, h);
        float[] coords = theme.computeGradientCoords(key, w, h);

        int[] colors;
        if (theme.gradientColorRefsByKey.containsKey(key)) {
            String[] refs = theme.gradientColorRefsByKey.get(key);
            colors = new int[refs.length];
            for (int i = 0; i < refs.length; i++) {
                colors[i] = theme.parseColor(refs[i]);
            }
        } else {
            colors = theme.gradientColorsByKey.get(key);
        }

        // coords holds the start x, start y, end x and end y in that order. The colors and offsets
        // arrays line up index by index.
        Shader shader = new LinearGradient(coords[0], coords[1], coords[2], coords[3], colors, offsets, tileMode);

        return shader;

    }
}
