/*
 * Shared column names and flag values for the provider's tables: the sync columns every table
 * carries, and booleans encoded as 1 and 0, either as strings or as ints.
 */
package ru.raltenor.discounts.provider;

/**
 * Определение контракта класса в базе данных {@link android.provider.BaseColumns},
 */
public class RaltenorContract {

    public static class BaseEntity {
        public static final String TRUE_VALUE = String.valueOf(1);
        public static final String FALSE_VALUE = String.valueOf(0);
        public static final int TRUE_VALUE_INT = 1;
        public static final int FALSE_VALUE_INT = 0;
    }

    public interface BaseColumns {
        /**
         * Resolves to Android's standard _id column.
         */
        String ID = android.provider.BaseColumns._ID;
    }

    public interface SyncColumns {
        public static final String SYNCED = "synced";

        public static final String LOCAL = "local";

        public static final String ERROR = "error";
    }
}
