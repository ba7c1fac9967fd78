/*
 * Static setters that fill the preferences, retrofit and room fields of a UserViewModel; each call
 * sets one field independently, so the calls can come in any order.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom;

public final class UserViewModelInjector {
    public static void injectService(UserViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(UserViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }

    public static void injectDatabase(UserViewModel object, SchoolMealsRoom object_) {
        object.room = object_;
    }
}
