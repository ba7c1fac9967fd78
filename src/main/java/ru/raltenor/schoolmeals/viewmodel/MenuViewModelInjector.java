/*
 * Sets the retrofit field of a MenuViewModel to the given SchoolMealsRetrofit instance.
 */
package ru.raltenor.schoolmeals.viewmodel;

import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class MenuViewModelInjector {
    public static void injectApi(MenuViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }
}
