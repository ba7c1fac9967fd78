/*
 * Tints a drawable with a color resource and does nothing for null.
 */
package ru.raltenor.maps.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;


public class DrawableUtils {
    public static void changeDrawableColor(Resources res, Drawable drawable, int colorResId) {
        if (drawable != null) {
            // mutate keeps the filter from reaching other drawables that share the same loaded
            // state.
            drawable.mutate();
            drawable.setColorFilter(res.getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
