package ru.raltenor.maps.preferences;

/**
 * Holds only preference key constants. The class is final and is never instantiated.
 */
public final class LegalPreferences {

    // Ключ настройки первого отказа в доступе к геолокации
    public static final String KEY_FIRST_LOCATION_DENY = "key_first_location_deny";

}
