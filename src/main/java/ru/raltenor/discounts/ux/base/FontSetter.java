/*
 * Swaps the platform's default typefaces for the app's regular Roboto face by writing Typeface's
 * static fields through reflection. setDefaultFont picks the path by API level. From 21 up it
 * replaces the whole system font map with one that maps five names to the regular face; below 21
 * it overwrites four static default fields one by one. The installed flag makes repeated calls on
 * the same instance do nothing after the first success.
 */
package ru.raltenor.discounts.ux.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.discounts.utils.Logger;

public class FontSetter {
    private boolean installed = false;

    private boolean isLollipopOrGreater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    private void setFont(Context context) {
        replaceFont("DEFAULT", FontFactory.getRegular(context));
        replaceFont("DEFAULT_BOLD", FontFactory.getRegular(context));
        replaceFont("MONOSPACE", FontFactory.getRegular(context));
        replaceFont("SANS_SERIF", FontFactory.getRegular(context));
    }

    protected void replaceFont(String staticTypefaceFieldName,
                               final Typeface newTypeface) {
        try {
            Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            // The fields are not public, so access checks must be lifted before set. A missing
            // field is only printed, and the other replacements still run.
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected void replaceFontV21(Map<String, Typeface> newMap) {
        try {
            Field staticField = Typeface.class
                    .getDeclaredField("sSystemFontMap");
            staticField.setAccessible(true);
            staticField.set(null, newMap);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setDefaultFont(Context context) {
        try {
            // installed is set only after the replacement returns, so a failure caught below
            // leaves it false and the next call tries again.
            if (installed == true) {
                return;
            }
            if (isLollipopOrGreater()) {
                setFontV21(context);
            } else {
                setFont(context);
            }
            installed = true;
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    protected void setFontV21(Context context) {
        final Typeface regular = FontFactory.getRegular(context);
        final Map<String, Typeface> newMap = new HashMap<>();
        newMap.put("sans-serif", regular);
        newMap.put(FontFactory.ROBOTO_REGULAR, regular);
        newMap.put("DEFAULT", regular);
        newMap.put("DEFAULT_BOLD", regular);
        newMap.put("MONOSPACE", regular);
        replaceFontV21(newMap);
    }
}
