/*
 * Ties the annotation binder to fragment lifecycle callbacks. Each lifecycle method forwards to
 * one binder step: restore state, bind views, save state, or unbind. The hosting fragment must
 * call these from its matching callbacks.
 */
package ru.raltenor.base.annotation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** {@link AnnotationBinder} по жизненному циклу фрагмента. */
public class ViewMapper extends AnnotationBinder {

    public ViewMapper(Fragment fragment) {
        super(fragment);
    }

    public ContentLayout getLayoutAnnotation() {
        return getContentLayout();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    public void onViewCreated(View view) {
        bindViews(view);
    }

    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    public void onDestroy() {
        unbind();
    }
}
