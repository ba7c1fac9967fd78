/*
 * Static setters that fill the preferences, retrofit and room fields of a PushHistoryViewModel
 * from AppPreferences, SchoolMealsRetrofit and SchoolMealsRoom; each call sets one field, so the
 * calls can come in any order.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom;

public final class PushHistoryViewModelInjector {
    public static void injectService(PushHistoryViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(PushHistoryViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }

    public static void injectDatabase(PushHistoryViewModel object, SchoolMealsRoom object_) {
        object.room = object_;
    }
}
