/*
 * Static setters that fill the preferences, retrofit and room fields of a CheckpointViewModel;
 * each call sets one field independently, so the calls can come in any order.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.AppPreferences;
import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;
import ru.raltenor.schoolmeals.service.db.SchoolMealsRoom;

public final class CheckpointViewModelInjector {
    public static void injectService(CheckpointViewModel object, AppPreferences object_) {
        object.preferences = object_;
    }

    public static void injectApi(CheckpointViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }

    public static void injectDatabase(CheckpointViewModel object, SchoolMealsRoom object_) {
        object.room = object_;
    }
}
