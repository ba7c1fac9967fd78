/*
 * Assigns the given AppPreferences to the service's preferences field.
 */
package ru.raltenor.schoolmeals.service;

public final class MessagingServices {
    public static void setListener(SMMessagingService service, AppPreferences appPreferences) {
        service.preferences = appPreferences;
    }
}
