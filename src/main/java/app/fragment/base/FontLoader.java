/*
 * Loads a typeface from assets by name, trying the ttf file first and then the otf file, and
 * returns the first that loads, or null when neither does. Loaded typefaces stay in a static map
 * keyed by asset path for the life of the process.
 */
package app.fragment.base;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * загрузчик шрифтов ttf и otf из папки assets/fonts
 */
public class FontLoader {

	private static final String[] extensions = new String[] { "ttf", "otf" };

	private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

	public static Typeface loadTypeface(Context ctx, String fontName) {
		Typeface typeface = null;
		for (String ext : extensions) {
			typeface = loadFromAssets(ctx, buildAssetPath(fontName, ext));
			if (typeface != null) {
				return typeface;
			}
		}

		return typeface;
	}

	private static Typeface loadFromAssets(Context ctx, String assetPath) {
		Typeface typeface = typefaceCache.get(assetPath);

		if (typeface == null) {
			// A failed load is swallowed and not cached, so a missing file is tried again on every
			// call.
			try {
				typeface = Typeface.createFromAsset(ctx.getAssets(), assetPath);
				typefaceCache.put(assetPath, typeface);
			} catch (Throwable ignore) {
			}
		}

		return typeface;
	}

	private static String buildAssetPath(String fontName, String ext) {
		// For fontName "Main" and ext "ttf" this yields "fonts/Main.ttf".
		return String.format("fonts/%s.%s", fontName, ext);
	}

}
