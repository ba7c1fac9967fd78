/*
 * Sets the retrofit field of a NewsViewModel to the given SchoolMealsRetrofit instance.
 */
package ru.raltenor.schoolmeals.ui.news;

import ru.raltenor.schoolmeals.service.api.SchoolMealsRetrofit;

public final class NewsViewModelInjector {
    public static void injectApi(NewsViewModel object, SchoolMealsRetrofit object_) {
        object.retrofit = object_;
    }
}
