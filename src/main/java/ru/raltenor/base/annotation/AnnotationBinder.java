package ru.raltenor.base.annotation;

import android.os.Bundle;
import android.view.View;

/**
 * Читает аннотации экрана. Из них в проекте есть только {@link ContentLayout}:
 * полей для привязки view и сохранения состояния нет, эти шаги ничего не делают.
 */
public class AnnotationBinder {

    private final Object target;

    public AnnotationBinder(Object target) {
        this.target = target;
    }

    public ContentLayout getContentLayout() {
        return target.getClass().getAnnotation(ContentLayout.class);
    }

    public void bindViews(View view) {
    }

    public void saveState(Bundle outState) {
    }

    public void restoreState(Bundle savedState) {
    }

    public void unbind() {
    }
}
