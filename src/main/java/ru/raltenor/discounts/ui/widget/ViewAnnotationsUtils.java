/*
 * Binds annotated fields to Android views and to saved state by reflection. An object supplies the
 * fields to scan through GetterAnnotatedFields. initLayout inflates the layout named by a
 * class-level ContentView, and initViewMember then fills each ViewMember field by looking up its
 * resource id. The Bundle methods copy Saved fields to and from a Bundle keyed by field name.
 * findViewById only finds views once the layout is in place, so initLayout has to run before
 * initViewMember.
 */
package ru.raltenor.discounts.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import ru.raltenor.discounts.utils.ParserUtils;

public class ViewAnnotationsUtils {


    /**
     * Marker for annotation elements that hold a resource id; methods are the only allowed target,
     * and here those methods are annotation elements.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ResourceId {}


    /**
     * Kept at runtime so initViewMember can read it through reflection; with no Target declared,
     * it can be placed on any declaration.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ViewMember {
        @ResourceId
        public int resourceId();
    }

    /**
     * Read from the class itself by initLayout, not from fields.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ContentView {
        @ResourceId
        public int resourceId();
    }

    /**
     * Supplies the fields the binding and Bundle methods scan; fields not returned here are
     * ignored even when annotated.
     */
    public interface GetterAnnotatedFields {
        public Field[] getAnnotatedFields();
    }


    /**
     * Marker for the element that names a Saved field's storage type.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NameType{}

    /**
     * Marks a field for writeFieldsValuesToBundle and readFieldsValuesFromBundle; fieldType picks
     * how the value is stored.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Saved {
        @NameType
        public SavedType fieldType();

    }

    /**
     * OBJECT values travel as a JSON string, and the others as the matching Bundle String or
     * primitive entry.
     */
    public enum SavedType {
        STRING,
        INTEGER,
        LONG,
        DOUBLE,
        OBJECT,
        BOOLEAN
    }




    /**
     * The fields come from view but are written on initialObject, so they must belong to
     * initialObject's class; otherwise set throws, the exception is swallowed and the field keeps
     * its value.
     */
    public static void initViewMember(GetterAnnotatedFields view, Object initialObject) {
        Field[] fields = view.getAnnotatedFields();


        // An Activity and a View are looked up the same way, through their own findViewById, so
        // each branch returns once its loop ends.
        if (initialObject instanceof Activity) {
            Activity activity = (Activity)initialObject;
            for(Field field : fields) {
                Annotation annotation = field.getAnnotation(ViewMember.class);
                if (annotation != null) {
                    ViewMember viewMember = (ViewMember)annotation;
                    field.setAccessible(true);
                    try {
                        field.set(activity, activity.findViewById(viewMember.resourceId()));
                    } catch (Exception e) {}
                }
            }
            return;
        }


        if (initialObject instanceof View) {
            View vGroup = (View)initialObject;
            for(Field field : fields) {
                Annotation annotation = field.getAnnotation(ViewMember.class);
                if (annotation != null) {
                    ViewMember viewMember = (ViewMember)annotation;
                    field.setAccessible(true);
                    try {
                        field.set(vGroup, vGroup.findViewById(viewMember.resourceId()));
                    } catch (Exception e) {}
                }
            }
            return;
        }


        // A null initialObject makes getClass throw here; the catch keeps the "null" label so the
        // message below still names what was passed.
        String className = "null";
        try {
            className = initialObject.getClass().getSimpleName().toString();
        } catch (Exception e) {}

        throw new IllegalArgumentException("The initialObject must be Activity or View. InitialObject=" + className);
    }


    /**
     * Does nothing when the class carries no ContentView. A null argument throws at getClass
     * before any type check.
     */
    public static void initLayout(Object objectInitialLayout) {
        Annotation annotation = objectInitialLayout.getClass().getAnnotation(ContentView.class);
        if (annotation != null) {
            if (objectInitialLayout instanceof Activity) {
                Activity activity = (Activity)objectInitialLayout;
                ContentView contentView = (ContentView)annotation;
                activity.setContentView(contentView.resourceId());
                return;
            }

            if (objectInitialLayout instanceof ViewGroup) {
                ViewGroup vGroup = (ViewGroup)objectInitialLayout;
                ContentView contentView = (ContentView)annotation;
                // Inflates the layout with vGroup as parent and attaches it, so the layout's
                // content ends up inside this ViewGroup.
                View.inflate(vGroup.getContext(), contentView.resourceId(), vGroup);
                return;
            }

            String className = objectInitialLayout == null ? String.valueOf(objectInitialLayout) :
                    objectInitialLayout.getClass().getSimpleName().toString();

            throw new IllegalArgumentException("The initialObject must be Activity or ViewGroup. InitialObject=" + className);
        }
    }

    /**
     * The reverse of writeFieldsValuesToBundle: each Saved field of bindObject is restored from
     * the entry named after the field. A failure on one field is printed and skipped, so the
     * remaining fields still load.
     */
    public static void readFieldsValuesFromBundle(Bundle bundle, GetterAnnotatedFields initialObject, Object bindObject) {
        Field[] fields = initialObject.getAnnotatedFields();

        for(Field field : fields) {
            Annotation annotation = field.getAnnotation(Saved.class);
            if (annotation != null) {
                Saved saved = (Saved)annotation;
                try {
                    // A missing key yields null, so a reference field becomes null, while a
                    // primitive field rejects it and keeps its value.
                    Object value = bundle.get(field.getName());
                    field.setAccessible(true);

                    switch (saved.fieldType()) {
                        case STRING:
                        case DOUBLE:
                        case INTEGER:
                        case LONG:
                        case BOOLEAN:
                            // Bundle.get returns the boxed value, which Field.set unboxes for
                            // primitive fields, so these types need no conversion.
                            field.set(bindObject, value);
                            break;

                        case OBJECT:
                            // OBJECT entries hold JSON and are decoded into the field's declared
                            // type.
                            field.set(bindObject, ParserUtils.newGson().fromJson((String)value, field.getType()));
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: an INTEGER field count holding 5 is stored as putInt("count", 5) and read back as
     * 5. Keys are field names, so two listed fields sharing a name overwrite each other.
     */
    public static void writeFieldsValuesToBundle(Bundle bundle, GetterAnnotatedFields initialObject, Object bindValuesObject) {
        Field[] fields = initialObject.getAnnotatedFields();

        for(Field field : fields) {
            Annotation annotation = field.getAnnotation(Saved.class);
            if (annotation != null) {
                Saved saved = (Saved)annotation;
                try {
                    field.setAccessible(true);
                    Object value = field.get(bindValuesObject);
                    // Null fields write no entry, so on reading the key is absent.
                    if (value == null) {
                        continue;
                    }

                    // The cast must match the declared fieldType; a mismatch throws
                    // ClassCastException, which is printed, and that field is skipped.
                    switch (saved.fieldType()) {
                        case STRING: bundle.putString(field.getName(), (String)value); break;
                        case INTEGER: bundle.putInt(field.getName(), (Integer)value); break;
                        case LONG: bundle.putLong(field.getName(), (Long)value); break;
                        case DOUBLE: bundle.putDouble(field.getName(), (Double)value); break;
                        case OBJECT:
                            String json = ParserUtils.newGson().toJson(value);
                            bundle.putString(field.getName(), json);
                            break;
                        case BOOLEAN: bundle.putBoolean(field.getName(), (Boolean)value); break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }





}
