/*
 * Thin static wrappers that delegate to HeightMeasurer for view height measurement, a device
 * check, and a connectivity check.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;
import android.view.View;

import ru.raltenor.utils.HeightMeasurer;

public class SystemUtils {

    public static final boolean SUPPORTS_GINGERBREAD = HeightMeasurer.hasGingerbread;

    public static int getHeightForWrapContent(View view, int defaultHeight) {
        return HeightMeasurer.measure(view, defaultHeight);
    }

    public static int getGLVersionFromPackageManager(Context context) {
        return HeightMeasurer.getMediaType(context);
    }

    public static boolean hasInternet(Context context) {
        // Inverts the absent-internet check, so true means a connection is present.
        return !HeightMeasurer.isInternetAbsent(context);
    }
}
