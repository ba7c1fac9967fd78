/*
 * Resolves font family names to Typeface objects loaded from the app's assets and applies them to
 * text views. A family name becomes a path under fonts/, tried first as .ttf and then as .otf.
 * Each successful load is cached by path in a static map shared by all callers. setFontFamily
 * feeds a fontFamily layout attribute through the same lookup, and the three Roboto getters keep
 * their own static copies on top of that cache.
 */
package ru.raltenor.discounts.ux.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import ru.raltenor.discounts.R;

public class FontFactory {

	private static final String FONTS_BASE_PATH = "fonts/";
	private static final String TTF = "ttf";
	private static final String OTF = "otf";
	private static final String[] extensions = new String[] { TTF, OTF };
	/**
	 * Keyed by full asset path. Only loaded typefaces are stored, so a path that failed is tried
	 * again on every request.
	 */
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
	public static final String ROBOTO_LIGHT = "Roboto-Light";
	public static final String ROBOTO_REGULAR = "Roboto-Regular";
	public static final String ROBOTO_THIN = "Roboto-Thin";
	private static Typeface light;
	private static Typeface regular;
	private static Typeface thin;

	private FontFactory() {
	}

	/**
	 * Returns the first extension that loads, or null when neither does. For example, Roboto-Thin
	 * is tried as fonts/Roboto-Thin.ttf and then as fonts/Roboto-Thin.otf.
	 */
	public static Typeface createTypefaceByFontFamily(Context context,
			String fontFamily) {
		Typeface typeface = null;
		for (String ext : extensions) {
			typeface = createTypefaceFromAssetPath(context,
					getFontPath(fontFamily, ext));
			if (typeface != null) {
				break;
			}
		}
		return typeface;
	}

	private static Typeface createTypefaceFromAssetPath(Context context,
			String assetPath) {
		Typeface typeface = cache.get(assetPath);
		if (typeface == null) {
			// Any failure to load, including a missing asset, is swallowed and leaves the result
			// null.
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						assetPath);
				cache.put(assetPath, typeface);
			} catch (Throwable t) {
			}
		}
		return typeface;
	}

	private static String getFontPath(String fontFamily, String ext) {
		return String.format("%s%s.%s", FONTS_BASE_PATH, fontFamily, ext);
	}

	public static View setFontFamily(final View view, final Context context,
			AttributeSet attrs) {
		if (view instanceof TextView) {
			final TextView textView = ((TextView) view);
			final TypedArray values = context.getTheme()
					.obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);
			try {
				final String fontFamily = values
						.getString(R.styleable.TextView_fontFamily);
				// Skipped in the layout editor preview. When the attribute is absent or empty, the
				// view keeps its current typeface.
				if ((textView.isInEditMode() == false)
						&& (TextUtils.isEmpty(fontFamily) == false)) {
					final Typeface typeface = createTypefaceByFontFamily(
							context, fontFamily);
					if (typeface != null) {
						textView.setTypeface(typeface);
					}
				}
			} finally {
				// Recycled in finally so the TypedArray is released even if the lookup throws.
				values.recycle();
			}
		}
		return view;
	}

	public static Typeface getLight(Context context) {
		// A null result is not kept, so a missing font is looked up again on the next call.
		if (light == null) {
			light = FontFactory.createTypefaceByFontFamily(context, ROBOTO_LIGHT);
		}
		return light;
	}

	public static Typeface getRegular(Context context) {
		if (regular == null) {
			regular = FontFactory.createTypefaceByFontFamily(context, ROBOTO_REGULAR);
		}
		return regular;
	}

	public static Typeface getThin(Context context) {
		if (thin == null) {
			thin = FontFactory.createTypefaceByFontFamily(context, ROBOTO_THIN);
		}
		return thin;
	}

	
}
