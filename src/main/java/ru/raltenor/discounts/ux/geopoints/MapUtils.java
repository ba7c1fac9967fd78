/*
 * Reports map support when HeightMeasurer's media type for the context is at least 2.
 */
package ru.raltenor.discounts.ux.geopoints;

import android.content.Context;

import ru.raltenor.utils.HeightMeasurer;

public class MapUtils {
	public static boolean isSupportMap(Context context) {
		return 2 <= HeightMeasurer.getMediaType(context);
	}
}
