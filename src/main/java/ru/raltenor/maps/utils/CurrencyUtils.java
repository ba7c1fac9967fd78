/*
 * Formats money for display. It picks the unit (ones, thousands or millions) that gives the
 * shortest limit string, and maps the codes for rubles, dollars and euros to icons, names and
 * locale currency formats. It also converts between internal codes and display codes, which differ
 * only for rubles (RUR shown as RUB). Other codes fall through to null, the raw code or RUR,
 * depending on the method.
 */
package ru.raltenor.maps.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;

import ru.raltenor.maps.R;
import ru.raltenor.utils.CollectionUtils;
import ru.raltenor.utils.format.AmountUtils;

public class CurrencyUtils {

    public final static String CURR_RUR = "RUR";
    public final static String CURR_USD = "USD";
    public final static String CURR_EUR = "EUR";

    public static final String CURR_RUR_DISPLAY = "RUB";

    /**
     * Divides by the unit size. A result of at least 1 prints with no decimals, and one from 0.1
     * up to 1 prints with one decimal, in the default locale. Below 0.1 the undivided value comes
     * back as String.valueOf, e.g. "1500.0".
     */
    @SuppressLint("DefaultLocale")
    private static String formatAmount(double valueInRur, Amount amount) {
        double d = valueInRur / amount.quantity;
        String resStr = String.valueOf(valueInRur);

        if (d >= 1) {
            resStr = String.format("%.0f", d);
        } else if (d >= 0.1) {
            resStr = String.format("%.1f", d);
        }

        return resStr;
    }

    public static String formatLimits(Resources res, Double valTo, Double valFrom) {
        if (res == null) {
            return "";
        }

        // Null bounds become zero. Zero then gives "0.0" in every unit, and the tie rule picks
        // millions.
        if (valTo == null) {
            valTo = 0d;
        }
        if (valFrom == null) {
            valFrom = 0d;
        }

        //выбираем размерность с самой короткой записью, по умолчанию - units
        Amount minAmount = Amount.UNITS;
        // The starting candidate is String.valueOf(valTo), and <= lets a later, larger unit win
        // ties. For 1500, ones give "1500", thousands give "2" (1.5 rounded half up) and millions
        // give back "1500.0", so thousands is chosen.
        String minResStr = String.valueOf(valTo);

        for (int i = 0; i < Amount.values().length; i++) {
            Amount curAmount = Amount.values()[i];
            String resStr = formatAmount(valTo, curAmount);
            if (resStr.length() <= minResStr.length()) {
                minAmount = curAmount;
                minResStr = resStr;
            }
        }

        String labelStr = res.getString(minAmount.labelResId);


        // Only valTo chooses the unit, and valFrom is printed in that same unit. The range pattern
        // is used only when valTo is strictly below valFrom; otherwise the single-value pattern is
        // used.
        if (valTo < valFrom) {
            String strFrom = formatAmount(valFrom, minAmount);

            return res.getString(R.string.limits_pattern, minResStr, strFrom, labelStr);
        }

        return res.getString(R.string.limits_pattern_over, minResStr, labelStr);
    }

    /**
     * @param currencyName - имя валюты в виде трехбуквенного кода
     * @return иконка для данной валюты или null
     */
    public static Integer getCurrDrawable(String currencyName) {
        // Matching ignores case, and empty or unknown codes give null.
        if (TextUtils.isEmpty(currencyName)) {
            return null;
        }

        if (currencyName.equalsIgnoreCase(CURR_RUR)) {
            return R.drawable.maps_ic_rur;
        }

        if (currencyName.equalsIgnoreCase(CURR_USD)) {
            return R.drawable.maps_ic_usd;
        }

        if (currencyName.equalsIgnoreCase(CURR_EUR)) {
            return R.drawable.maps_ic_eur;
        }

        return null;
    }

    /**
     * @param currencyName - трехбуквенный код валюты
     * @return человеческое наименование валюты или исходный код,
     * если не удалось определить
     */
    public static String getCurrName(Context ctx, String currencyName) {
        // ctx is used only for the three known codes. Null gives "", while an unknown code is
        // returned unchanged.
        if (currencyName == null) {
            return "";
        }

        if (CurrencyUtils.CURR_RUR.equalsIgnoreCase(currencyName)) {
            return ctx.getString(R.string.curr_rur);
        }

        if (CurrencyUtils.CURR_USD.equalsIgnoreCase(currencyName)) {
            return ctx.getString(R.string.curr_usd);
        }

        if (CurrencyUtils.CURR_EUR.equalsIgnoreCase(currencyName)) {
            return ctx.getString(R.string.curr_eur);
        }

        return currencyName;
    }

    /**
     * Форматирует сумму с символом валюты.
     *
     * @param format отображать "+" для положительных сумм
     * @return отформатированная сумма
     */
    public static String getCurrShortName(Context ctx, double amount, String currency, boolean format) {
        // обработка отсутствия валюты
        if (currency == null) {
            return AmountUtils.formatAmount(ctx, amount, true);
        }

        // форматирование суммы в валюте RUR, USD или EUR
        NumberFormat nf = null;
        // Rubles use the default language with country RU, and the currency symbol is replaced by
        // the curr_rur string. USD uses country US and EUR uses country LU, keeping the user's
        // language.
        if (CURR_RUR.equalsIgnoreCase(currency)) {
            nf = NumberFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "RU"));
            DecimalFormat format1 = (DecimalFormat) nf;
            DecimalFormatSymbols ds = format1.getDecimalFormatSymbols();
            ds.setCurrencySymbol(ctx.getString(R.string.curr_rur));
            format1.setDecimalFormatSymbols(ds);
        }
        else if (CURR_USD.equalsIgnoreCase(currency)) {
            nf = NumberFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), Locale.US.getCountry()));
        }
        else if (CURR_EUR.equalsIgnoreCase(currency)) {
            nf = NumberFormat.getCurrencyInstance(new Locale(Locale.getDefault().getLanguage(), "LU"));
        }

        // Unknown or empty codes go through AmountUtils, with the code appended after a space when
        // it is non-empty.
        if (nf == null) {
            return !TextUtils.isEmpty(currency) ? AmountUtils.formatAmount(ctx, amount, true) + " " + currency : AmountUtils.formatAmount(ctx, amount, true);
        }
        // A "+" is added only above zero, so zero gets no sign and negatives keep the formatter's
        // own minus.
        if (format) {
            return (amount > 0 ? "+" : "") + nf.format(amount);
        }
        return nf.format(amount);
    }

    public static String getCurrShortName(Context ctx, double amount, String currency) {
        return getCurrShortName(ctx, amount, currency, false);
    }

    /**
     * Matches the display name or the code exactly, with case, so "RUB" and "RUR" both give RUR.
     * Null and unknown names also fall back to RUR.
     */
    public static Currency getCurrencyFromString(String name) {
        Currency result = null;

        for (Currency c : Currency.values()) {
            if (c.getDisplayName().equals(name) || c.getName().equals(name)) {
                result = c;
                break;
            }
        } // for

        if (result == null) {
            result = Currency.RUR;
        }

        return result;
    }

    public static Collection<String> getDisplayCurrenciesNames(Collection<String> currencies) {
        return CollectionUtils.map(currencies, new CollectionUtils.Transformer<String>() {
            @Override
            public String apply(String input) {
                // Only an exact "RUR" is renamed to "RUB", and every other entry passes through.
                if (CURR_RUR.equals(input)) {
                    return CURR_RUR_DISPLAY;
                }
                return input;
            }
        });
    }

    // возвращает трехбуквенное имя валюты из имени для локального отображения
    public static String getDisplayNameForCurrency(String currency) {
        if (currency == null) {
            return null;
        }

        // Matches the internal code only, with case, so "RUB" or "usd" return null.
        for (Currency c : Currency.values()) {
            if (c.getName().equals(currency)) {
                return c.getDisplayName();
            }
        }

        return null;
    }

    //валюты
    public enum Currency {
        /**
         * name is the internal code, displayName is the code shown to users, and humanNameResId is
         * a string resource.
         */
        RUR(CURR_RUR, CURR_RUR_DISPLAY, R.string.curr_rur_str),
        USD(CURR_USD, CURR_USD, R.string.curr_usd_str),
        EUR(CURR_EUR, CURR_EUR, R.string.curr_eur_str);

        String name;
        String displayName;
        int humanNameResId;

        Currency(String name, String displayName, int humanNameResId) {
            this.name = name;
            this.displayName = displayName;
            this.humanNameResId = humanNameResId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getHumanNameResId() {
            return humanNameResId;
        }

        public String getName() {
            return name;
        }
    }

    //размерность цен
    public enum Amount {
        /**
         * Declaration order is the order in which formatLimits tries units, which decides ties.
         * quantity is the divisor.
         */
        UNITS(1, R.string.curr_units_short),
        THOUSANDS(1000, R.string.curr_thousands_short),
        MILLIONS(1000000, R.string.curr_millions_short);

        public final int quantity;
        public final int labelResId;

        Amount(int quantity, int labelResId) {
            this.quantity = quantity;
            this.labelResId = labelResId;
        }
    }
}
