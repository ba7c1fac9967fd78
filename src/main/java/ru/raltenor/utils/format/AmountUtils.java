/*
 * Formats amounts and rates with Russian-locale grouping and a comma as the decimal separator.
 * Each call builds a new DecimalFormat from createFormat.
 */
package ru.raltenor.utils.format;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AmountUtils {

    private static DecimalFormat createFormat(int fractionDigits) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("ru", "RU"));
        format.setMinimumFractionDigits(fractionDigits);
        // With 0 digits the maximum keeps the locale default, so fractions still print: 12.5
        // formats as "12,5", while 12.0 formats as "12".
        if (fractionDigits > 0) {
            format.setMaximumFractionDigits(fractionDigits);
        }
        return format;
    }

    /** Сумма с двумя знаками после запятой. */
    public static String formatAmount(Context context, Double amount) {
        return formatAmount(context, amount, true);
    }

    public static String formatAmount(Context context, double amount, boolean fraction2digit) {
        return createFormat(fraction2digit ? 2 : 0).format(amount);
    }

    /** Число с четырьмя знаками после запятой (курсы валют), единица - как "1". */
    public static String format(Context context, Double value) {
        if (value == null) {
            return "";
        }
        // This is an exact comparison after unboxing. Only exactly 1.0 skips the four-digit form;
        // 1.00001 formats as "1,0000".
        if (value == 1d) {
            return "1";
        }
        return createFormat(4).format(value);
    }
}
