/*
 * Parses, converts and formats amounts. getAmountDeb and getAmountCred take the amount typed on
 * one side and parse it and the rate with parseDouble. They derive the other side through
 * calcAmountDeb or calcAmountCred, which choose to divide or multiply by the conversion code and
 * round to two places. The format methods share three lazily built DecimalFormat statics and a
 * separator char set up by initFormat, which also changes the process-wide default locale. The
 * String-only cleanNumber4zeros relies on that setup having already run.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class AmountUtils {

    /**
     * Set by initFormat from the two-digit format's symbols; until then it holds the zero char.
     */
    static char DECIMAL_SEPARATOR;
    static DecimalFormat DECIMAL_FORMAT_2_DIGIT;
    static DecimalFormat DECIMAL_FORMAT_4_DIGIT;
    static DecimalFormat DECIMAL_FORMAT_0_DIGIT;

    /**
     * Максимальное колличество цифр в номере счета
     */
    public static final int MAX_ACCOUNT_DIGITS = 20;


    /**
     * Divides at the given scale and rounding mode; e.g. divide(10.0, 3.0, 2, ROUND_UP) gives
     * 3.34, since ROUND_UP rounds 3.333… away from zero. A zero divisor throws
     * ArithmeticException, and null arguments fail on unboxing.
     */
    public static Double divide(Double valueA, Double valueB, int precision, int round) {
        BigDecimal bigDecimal = BigDecimal.valueOf(valueA).divide(BigDecimal.valueOf(valueB), precision, round);
        bigDecimal = bigDecimal.setScale(precision, round);
        return bigDecimal.doubleValue();
    }

    /**
     * Multiplies exactly, then rounds to precision places; e.g. 3.0 × 1.115 = 3.345 becomes 3.35
     * with ROUND_UP and 3.34 with ROUND_DOWN.
     */
    public static Double multiply(Double valueA, Double valueB, int precision, int round) {
        BigDecimal bigDecimal = BigDecimal.valueOf(valueA).multiply(BigDecimal.valueOf(valueB));
        bigDecimal = bigDecimal.setScale(precision, round);
        return bigDecimal.doubleValue();
    }

    /**
     * Вычисляет конвертированную сумму по счету списания
     * @param inputSum входная сумма
     * @param codetype0 код типа конвертации C/K
     * @param codetype1 код типа конвертации K/C
     * @param codetype выбранный тип конвертации
     * @param nbrate_ валютный курс
     */
    public static Double calcAmountDeb(Double inputSum, String codetype0, String codetype1, String codetype, Double nbrate_) {
        if (codetype0.equalsIgnoreCase(codetype)) { // если тип конвертации = 0 (C/K),
            //то поделить входную сумму на  курс
            return divide(inputSum, nbrate_, 2, BigDecimal.ROUND_UP);
        } else if (codetype1.equalsIgnoreCase(codetype)) { // если тип конвертации = 1 (K/C),
            //то умножить входную сумму на курс
            return multiply(inputSum, nbrate_, 2, BigDecimal.ROUND_UP);
        }
        // Reached when codetype matches neither code (compared ignoring case), so callers must
        // handle null.
        return null;
    }

    /**
     * Mirror of calcAmountDeb with multiply and divide swapped and ROUND_DOWN in place of
     * ROUND_UP. For 10 at rate 3, calcAmountDeb's code-0 division gives 3.34, while this method's
     * code-1 division gives 3.33.
     */
    public static Double calcAmountCred(Double inputSum, String codetype0, String codetype1, String codetype, Double nbrate_) {
        if (codetype0.equalsIgnoreCase(codetype)) { // если тип конвертации = 0 (C/K),
            //то умножить входную сумму на  курс
            return multiply(inputSum, nbrate_, 2, BigDecimal.ROUND_DOWN);

        } else if (codetype1.equalsIgnoreCase(codetype)) {
            //то поделить входную сумму на  курс
            return divide(inputSum, nbrate_, 2, BigDecimal.ROUND_DOWN);
        }
        return null;
    }



    /**
     * Builds the three formats on the first call that finds any of them null. With a Context it
     * first sets the JVM-wide default locale to ru_RU. That step must come before the
     * DecimalFormat constructors, which take their symbols from the default locale. With a null
     * Context the formats follow whatever default locale is current.
     */
    private static void initFormat(Context context) {
        if (DECIMAL_FORMAT_0_DIGIT == null || DECIMAL_FORMAT_2_DIGIT == null || DECIMAL_FORMAT_4_DIGIT == null) {
            Locale currentLocale;
            if (context != null) {
                try {
                    currentLocale = new Locale("ru", "RU");
                    Locale.setDefault(currentLocale);
                } catch (Exception e) {
                    currentLocale = context.getResources().getConfiguration().locale;
                    Locale.setDefault(currentLocale);
                }
            }

            DECIMAL_FORMAT_2_DIGIT = new DecimalFormat();
            DECIMAL_FORMAT_2_DIGIT.setMinimumFractionDigits(2);
            DECIMAL_FORMAT_2_DIGIT.setMaximumFractionDigits(2);

            // Raising the minimum to 4 also raises a lower maximum to 4, so this format writes
            // exactly four fraction digits.
            DECIMAL_FORMAT_4_DIGIT = new DecimalFormat();
            DECIMAL_FORMAT_4_DIGIT.setMinimumFractionDigits(4);

            // A zero minimum drops trailing zeros; the maximum stays at the locale pattern's
            // default.
            DECIMAL_FORMAT_0_DIGIT = new DecimalFormat();
            DECIMAL_FORMAT_0_DIGIT.setMinimumFractionDigits(0);

            // The String-based cleaners use this to choose between locale parsing and Double
            // parsing.
            DECIMAL_SEPARATOR = DECIMAL_FORMAT_2_DIGIT.getDecimalFormatSymbols().getDecimalSeparator();
        }
    }


    /**
     * Accepts either the locale separator or a dot. Spaces are removed; if the separator appears
     * after the first character the locale format parses the string, otherwise Double.valueOf
     * does. With a comma separator, "1 234,5" gives 1234.5 and "12.5" gives 12.5. A failure on
     * either path, an empty string included, becomes a RuntimeException.
     */
    public static double parseDouble(String source) {
        String cleanSource = source.replace(" ", "");
        // Before initFormat has run, a ru_RU number format is used instead of the shared one.
        DecimalFormat format = DECIMAL_FORMAT_4_DIGIT != null ? DECIMAL_FORMAT_4_DIGIT : (DecimalFormat) NumberFormat.getNumberInstance(new Locale("ru", "RU"));
        char separator = format.getDecimalFormatSymbols().getDecimalSeparator();
        if (source.indexOf(separator) > 0) {
            try {
                return format.parse(cleanSource).doubleValue();
            } catch (ParseException e) {
                throw new RuntimeException("Illegal format to parse");
            }
        }

        try {
            return Double.valueOf(cleanSource);
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Illegal format to parse");
        }
    }


    /**
     * Chooses two fraction digits or the zero-minimum format; null gives an empty string rather
     * than an exception.
     */
    public static String cleanNumberDouble(Context context, Double doubleVal, boolean fraction2digit) {
        if (doubleVal == null) {
            return "";
        }
        initFormat(context);
        if (fraction2digit) {
            return DECIMAL_FORMAT_2_DIGIT.format(doubleVal);
        } else {
            return DECIMAL_FORMAT_0_DIGIT.format(doubleVal);
        }
    }


    public static String cleanNumberDouble(Context context, Double doubleVal) {
        if (doubleVal == null) {
            return "";
        }
        initFormat(context);
        return DECIMAL_FORMAT_2_DIGIT.format(doubleVal);
    }

    public static String cleanNumber4zeros(Context context, Double doubleVal) {
        if (doubleVal == null) {
            return "";
        }
        // Exactly 1.0 is shown as "1" rather than with four zero fraction digits.
        if (doubleVal == 1d) {
            return "1";
        }

        initFormat(context);
        return DECIMAL_FORMAT_4_DIGIT.format(doubleVal);
    }

    /**
     * Unlike the other cleaners it doesn't call initFormat, so it needs an earlier call that did;
     * until then formatting fails inside the catch and the input comes back unchanged.
     */
    public static String cleanNumber4zeros(String simpleStr) {
        if (simpleStr == null) {
            return null;
        }
        if (simpleStr.indexOf(DECIMAL_SEPARATOR) > 0) {
            try {
                return DECIMAL_FORMAT_4_DIGIT.format(DECIMAL_FORMAT_4_DIGIT.parse(simpleStr.replace(" ", "")));
            } catch (ParseException e) {
                e.printStackTrace();
                return simpleStr;
            }
        }
        try {
            return DECIMAL_FORMAT_4_DIGIT.format(Double.parseDouble(simpleStr.replace(" ", "")));
        } catch (Exception ex) {
            ex.printStackTrace();
            return simpleStr;
        }
    }



    public static String cleanNumberString(Context context, String simpleStr) {
        if (simpleStr == null) {
            return "";
        }
        initFormat(context);

        return cleanNumberString(context, simpleStr, true);
    }

    /**
     * Input containing the locale separator after its first character is parsed by the chosen
     * format; otherwise Double.parseDouble reads it. With a comma separator, both "1234,5" and
     * "1234.5" give 1234.5, written with two fraction digits when fraction2digit is true.
     * Unparseable input is returned as given.
     */
    public static String cleanNumberString(Context context, String simpleStr, boolean fraction2digit) {
        if (simpleStr == null) {
            return "";
        }
        initFormat(context);

        DecimalFormat decimalFormat;
        if (fraction2digit) {
            decimalFormat = DECIMAL_FORMAT_2_DIGIT;
        } else {
            decimalFormat = DECIMAL_FORMAT_0_DIGIT;
        }


        if (simpleStr.indexOf(DECIMAL_SEPARATOR) > 0) {
            try {
                return decimalFormat.format(decimalFormat.parse(simpleStr.replace(" ", "")));
            } catch (ParseException e) {
                e.printStackTrace();
                return simpleStr;
            }
        }
        try {
            return decimalFormat.format(Double.parseDouble(simpleStr.replace(" ", "")));
        } catch (Exception ex) {
            ex.printStackTrace();
            return simpleStr;
        }
    }

    /**
     * Expects a non-empty string; an empty one makes charAt(0) throw.
     */
    public static String firstLetterUpperCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        builder.append(Character.toUpperCase(text.charAt(0)));
        builder.append(text.substring(1));
        return builder.toString();
    }

    /**
     * Splits on single whitespace characters and rejoins with plain spaces, so runs keep their
     * width and tabs become spaces. e.g. "ivan  petrov" splits into "ivan", "" and "petrov" and
     * becomes "Ivan  Petrov". Trailing whitespace is dropped by split.
     */
    public static String firstLetterUpperCaseAllWords(String text) {
        StringBuilder builder = new StringBuilder(text.length());

        String[] words = text.split("\\s");
        for(int index = 0; index <words.length; index++) {
            if (index > 0) {
                builder.append(" ");
            }
            // An empty piece has already received its separating space above, so only the
            // capitalising step is skipped.
            if (words[index].isEmpty()) {
                continue;
            }

            builder.append(Character.toUpperCase(words[index].charAt(0)));
            builder.append(words[index].substring(1));
        }
        return builder.toString();
    }

    /**
     * Names which amount was given; the other one is computed from it.
     */
    public enum MainAmount {
        DEB,
        CRED
    }

    /**
     * With mainAmount CRED the credit string and the rate are parsed and converted through
     * calcAmountDeb; otherwise the debit string is parsed and returned as is. Nulls become empty
     * strings, and an empty string on the side that gets parsed makes parseDouble throw.
     */
    public static Double getAmountDeb(String debStr, String credStr, String codetype0, String codetype1, String codetype, String nbrate, MainAmount mainAmount) {
        if (debStr == null) {
            debStr = "";
        }
        if (credStr == null) {
            credStr = "";
        }

        switch (mainAmount) {
            case CRED:
                double cred = parseDouble(credStr.replace(" ", "").trim());
                double nbrate_ = parseDouble(nbrate);
                return calcAmountDeb(cred, codetype0, codetype1, codetype, nbrate_);
            default: return parseDouble(debStr.replace(" ", "").trim());
        }
    }
    /**
     * Same pattern for the credit side: with DEB the debit string goes through calcAmountCred,
     * otherwise the credit string is parsed.
     */
    public static Double getAmountCred(String debStr, String credStr, String codetype0, String codetype1, String codetype, String nbrate, MainAmount mainAmount) {
        if (debStr == null) {
            debStr = "";
        }

        if (credStr == null) {
            credStr = "";
        }

        switch (mainAmount) {
            case DEB:
                double deb = parseDouble(debStr.replace(" ", "").trim());
                double nbrate_ = parseDouble(nbrate);
                return calcAmountCred(deb, codetype0, codetype1, codetype, nbrate_);
            default: return parseDouble(credStr.replace(" ", "").trim());
        }
    }


    /**
     * Keeps the last outLength characters behind a single asterisk; e.g. "1234567890" with 4 gives
     * "*7890". Numbers no longer than outLength come back whole. A negative outLength makes
     * substring throw.
     */
    public static String trimAccountNumber(String accountNumber, int outLength) {
        int length = accountNumber.length();
        if (outLength < length) {
            return "*" + accountNumber.substring(length - outLength, length);
        } else {
            return accountNumber;
        }
    }

}
