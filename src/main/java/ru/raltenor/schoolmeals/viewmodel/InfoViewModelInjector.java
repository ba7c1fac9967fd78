/*
 * Static setters that put an AppPreferences into the preferences field and a SchoolMealsRetrofit
 * into the retrofit field of an InfoViewModel, one per call.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class InfoViewModelInjector {
    public static void injectService(InfoViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(InfoViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }
}
