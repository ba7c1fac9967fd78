package ru.raltenor.discounts.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** Время сервера в секундах эпохи (как strftime('%s') в SQLite); 0, если не разобрать. */
    public static long convertStringTimeToSqliteLong(String time) {
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            Logger.e(e);
            return 0;
        }
    }
}
