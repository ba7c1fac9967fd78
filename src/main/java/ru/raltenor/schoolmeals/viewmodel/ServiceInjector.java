/*
 * Sets the preferences field of a ChildViewModel to the given AppPreferences instance.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;

public final class ServiceInjector {
    public static void injectService(ChildViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }
}
