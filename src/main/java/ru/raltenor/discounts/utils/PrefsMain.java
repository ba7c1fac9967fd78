/*
 * Holds the key names stored in the main preferences file and gives lazy access to a single
 * PrefsExchanger bound to the file named by NAME. Callers pass these constants as keys to that
 * exchanger's read, write and remove methods.
 */
package ru.raltenor.discounts.utils;

public class PrefsMain {

    /**
     * File name given to PrefsExchanger by getExchanger.
     */
    public static final String NAME = "PREFS";
    /**
     * A second file name; getExchanger does not use it.
     */
    public static final String NAME_WITH_BACKUP = "ru.raltenor.ib_preferences";

    /*
     * Общие параметры
     */
    public static final String DISCOUNTS_DB_VERSION = "discounts_db_version";
    public static final String LOCAL_VERSION = "local_version";
    public static final String LAST_PUBLIC_NEWS_REQUEST = "last_public_news_request";
    public static final String LAST_LOAD_PREFS_TIME = "last_load_prefs_time";
    public static final String DISCOUNTS_UPDATE_TIME = "discounts_update_time";
    public static final String LAST_ROOT_RESULT = "last_root_result";
    public static final String IS_FIRST_LOCATION_DENY = "IS_FIRST_LOCATION_DENY";
    public static final String KEY_FIRST_FINGERPRINT_HELP = "FIRST_FINGERPRINT_HELP";
    public static final String LAST_TIME_CLEAR_AQ_CACHE = "last_time_clear_aq_cache";
    public static final String SERVER_CURRENT_APPLICATION_VERSION = "server_current_application_version";
    public static final String LAST_VERSION_CODE = "last_version_code";
    public static final String FIRST_START_APPLICATION = "first_start_application";
    public static final String LAST_SHOW_NOT_GPS_DIALOG = "last_show_not_gps_dialog";
    public static final String LAST_SHOW_NOT_MAP_API_DIALOG = "last_show_not_map_api_dialog";

    /*
     * Повторная загрузка данных
     */
    public static final String LAST_REORDER_COMPANY_POINT_TIME = "last_reorder_company_point_time";
    public static final String LAST_REORDER_GEO_POINT_TIME = "last_reorder_geo_point_time";

    /*
     * Пользователь
     */
    public static final String C2DM_REG_ID = "c2dm_reg_id";
    public static final String SECTION_STATES = "section_states";
    public static final String TIME_OFFICE_STATUS_UPDATE = "time_office_status_update";
    public static final String TIME_ATM_STATUS_UPDATE = "time_atm_status_update";
    public static final String NEXT_DOCUMENT_NUMBER = "next_document_number";
    public static final String DEVICE_UID = "device_uid";
    public static final String LAST_LOCATION_GEO_LAT_LONG = "last_location_geo_lat_long";
    public static final String LAST_LOCATION_DISCOUNT_LAT_LONG = "last_location_discount_lat_long";
    public static final String KEY_USE_FINGERPRINT = "key_use_fingerprint";

    /**
     * Built on the first getExchanger call and reused after that.
     */
    private static PrefsExchanger exchanger;

    /**
     * The deprecated aliases below keep old names for keys declared in PrefsNotClean. They hold
     * the same strings, but when used with this exchanger they address the PREFS file, not
     * NOT_CLEAN_PREFS.
     */
    public static PrefsExchanger getExchanger() {
        // The check and assignment are not synchronized; the name is the instance's only state, so
        // any instance created here targets the same PREFS file.
        if (exchanger == null) {
            exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static final String LAST_SELECTED_REGION = PrefsNotClean.LAST_SELECTED_REGION;
    /**
     * @deprecated
     */
    @Deprecated
    public static final String SAVE_LOGIN = PrefsNotClean.SAVE_LOGIN;
    /**
     * @deprecated
     */
    @Deprecated
    public static final String LOGIN = PrefsNotClean.LOGIN;
}
