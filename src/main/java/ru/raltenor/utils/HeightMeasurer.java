/*
 * Static helpers for a per-package class registry filtered by annotation, a view's natural height,
 * the device's OpenGL ES major version and a connectivity check. The registry is a plain static
 * map, so registering a package again replaces its list.
 */
package ru.raltenor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeightMeasurer {

    public static final boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /** Классы сущностей по пакетам: регистрирует владелец пакета, вместо просмотра APK. */
    private static final Map<String, List<Class<?>>> packageClasses = new HashMap<>();

    public static void registerClasses(String packageName, Class<?>... classes) {
        packageClasses.put(packageName, Arrays.asList(classes));
    }

    /**
     * The package must have been registered: for an unknown name get returns null and the loop
     * throws NullPointerException.
     */
    public static List<Class<?>> findAnnotatedClasses(Context context, String packageName, Class<? extends Annotation> annotation) {
        List<Class<?>> result = new ArrayList<>();
        for (Class<?> aClass : packageClasses.get(packageName)) {
            if (aClass.isAnnotationPresent(annotation)) {
                result.add(aClass);
            }
        }
        return result;
    }

    /** Высота view при WRAP_CONTENT по ширине родителя; fallbackHeight, если измерить не удалось. */
    public static int measure(View view, int fallbackHeight) {
        // The view must have a parent that is a View, ideally already laid out. For example, a
        // parent 1080 px wide gives an exact width of 1080 with unlimited height, so the view
        // reports its natural height; a result of 0 falls back.
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        return height > 0 ? height : fallbackHeight;
    }

    /** Старшая версия OpenGL ES устройства (картам нужна 2 и выше). */
    public static int getMediaType(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor one in the
        // lower 16 bits. For example, 0x00030001 (ES 3.1) shifted right by 16 gives 3.
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >> 16;
    }

    public static boolean isInternetAbsent(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as absent,
        // just like a network that is not connected.
        return info == null || !info.isConnected();
    }
}
