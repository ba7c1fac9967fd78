package ru.raltenor.utils.format;

/**
 * Свежесть данных по времени их получения (мс от эпохи, 0 - не получали).
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000;

    private static boolean isYoungerThan(long time, long period) {
        return System.currentTimeMillis() - time < period;
    }

    /** Моложе периода обновления статусов (5 минут): запрашивать заново не нужно. */
    public static boolean isUpToDate(long time) {
        return isYoungerThan(time, 5 * MINUTE);
    }

    /** Статусы ещё можно показывать (пропущено не больше одного обновления). */
    public static boolean isActual(long time) {
        return isYoungerThan(time, 10 * MINUTE);
    }

    /** Получены в последние полчаса. */
    public static boolean isRecent(long time) {
        return isYoungerThan(time, 30 * MINUTE);
    }
}
