/*
 * Reaches into FragmentManager internals by reflection. One method overwrites a back-stack entry's
 * short breadcrumb title; the other invokes the manager's non-public reportBackStackChanged.
 * Lookups cover only members declared on the runtime class, not inherited ones. Any reflection
 * failure is printed and the call returns normally.
 */
package ru.raltenor.discounts.utils;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BackStackUtils {

    public static void replaceEntryBreadCrumbs(FragmentManager.BackStackEntry entry, CharSequence breadCrumbsText) {
        Class entryClass = entry.getClass();

        try {
            // Looked up by its exact private name; if it is absent, the title stays as it was.
            Field shorTitleTextField = entryClass.getDeclaredField("mBreadCrumbShortTitleText");
            shorTitleTextField.setAccessible(true);
            shorTitleTextField.set(entry, breadCrumbsText);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void notifyOnBackStackChanged(FragmentManager fragmentManager) {
        try {
            Method reportBackStackChangedMethod = fragmentManager.getClass().getDeclaredMethod("reportBackStackChanged");
            reportBackStackChangedMethod.setAccessible(true);
            // An exception thrown inside the method arrives wrapped in InvocationTargetException
            // and is only printed.
            reportBackStackChangedMethod.invoke(fragmentManager);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
