/*
 * Static setters that put an AppPreferences into the preferences field and a SchoolMealsRetrofit
 * into the retrofit field of a FirebaseViewModel, one field per call.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class FirebaseViewModelInjector {
    public static void injectService(FirebaseViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(FirebaseViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }
}
