/*
 * Static setters that put an AppPreferences into the preferences field and a SchoolMealsRetrofit
 * into the retrofit field of a SettingsViewModel, one field per call.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class SettingsViewModelInjector {
    public static void injectService(SettingsViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(SettingsViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }
}
