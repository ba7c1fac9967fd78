/*
 * Replaces the typefaces held in the static DEFAULT, DEFAULT_BOLD, MONOSPACE and SANS_SERIF fields
 * of Typeface with fonts loaded by name through FontLoader, using reflection. Views that use those
 * shared typefaces then draw with the given fonts. The constructor takes the four asset font
 * names, and setDefaultFont performs the replacement, after which further calls on the same
 * instance return at once.
 */
package app.fragment.base;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

import ru.raltenor.utils.Logger;

/**
 * Позволяет сделать шрифты системными, в этом случаем все TextView в
 * приложении будут отображаться данными шрифтами
 * 
 */
public class SystemFontInstaller {

	/**
	 * Set only after all four replacements succeed. A failure partway leaves the earlier fields
	 * replaced and allows a later call to retry.
	 */
	private boolean installed = false;

	private final String defaultTypeface;
	private final String defaultBoldTypeface;
	private final String monospaceTypeface;
	private final String sansSerifTypeface;

	private static final String DEFAULT = "DEFAULT";
	private static final String DEFAULT_BOLD = "DEFAULT_BOLD";
	private static final String MONOSPACE = "MONOSPACE";
	private static final String SANS_SERIF = "SANS_SERIF";

	public SystemFontInstaller(String defaultTypeface, String defaultBoldTypeface, String monospaceTypeface, String sansSerifTypeface) {
		super();
		this.defaultTypeface = defaultTypeface;
		this.defaultBoldTypeface = defaultBoldTypeface;
		this.monospaceTypeface = monospaceTypeface;
		this.sansSerifTypeface = sansSerifTypeface;
	}

	private void replaceFont(String staticTypefaceFieldName, Typeface typeface) throws IllegalAccessException, NoSuchFieldException {
		final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
		staticField.setAccessible(true);
		// The target is null because the field is static. A null typeface from FontLoader is
		// written as it is.
		staticField.set(null, typeface);
	}

	public void setDefaultFont(Context context) {
		if (installed) {
			return;
		}

		try {
			replaceFont(DEFAULT, FontLoader.loadTypeface(context, defaultTypeface));
			replaceFont(DEFAULT_BOLD, FontLoader.loadTypeface(context, defaultBoldTypeface));
			replaceFont(MONOSPACE, FontLoader.loadTypeface(context, monospaceTypeface));
			replaceFont(SANS_SERIF, FontLoader.loadTypeface(context, sansSerifTypeface));
			installed = true;
		} catch (Exception e) {
			// Reflection failures, such as a field missing on this platform version, are only
			// logged.
			Logger.logException(e);
		}
	}
}
