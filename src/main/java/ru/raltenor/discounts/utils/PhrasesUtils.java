/*
 * Chooses the grammatical noun form that matches a count: the one, two or five form, picked from
 * the last digits of the count.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;

public class PhrasesUtils {
    public static String numerals(final Context ctx, final long num, final int oneEn, final int twoEn, final int fivEn) {
        // A null context yields an empty string rather than a lookup.
        if (ctx == null) return "";

        return numerals(num, ctx.getString(oneEn).toString(), ctx.getString(twoEn).toString(), ctx.getString(fivEn)
                .toString());
    }

    public static String numerals(final long num, final String one, final String two, final String five) {
        long n = Math.abs(num);

        String ending = two;

        if (String.valueOf(n).indexOf('.') <= -1) {
            // Values ending in 10–19 use the five form, otherwise the last digit decides: 21 gives
            // one, 23 gives two, 12 and 25 give five. Negative counts use their absolute value.
            n = (n % 100 >= 10 && n % 100 < 20) ? 5 : n % 10;
            switch ((int) n) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    ending = five;
                    break;
                case 1:
                    ending = one;
                    break;
                default:
                    ending = two;
                    break;
            }
        }
        return ending;
    }
}
