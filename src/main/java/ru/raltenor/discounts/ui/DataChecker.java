/*
 * Decides whether a group of input objects is empty or unchanged. Objects come from addField or,
 * after init, from DataCheckerField fields of a target whose class carries DataCheckerContainer.
 * validate answers per type: has-data mode asks each object whether it holds data, modified mode
 * compares a Bundle snapshot taken by saveState or saveFirstState with a fresh one from
 * saveDataState. hasData returns the inverse of validate for the constructor's type.
 */
package ru.raltenor.discounts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.EditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.raltenor.discounts.ui.widget.DataStateInterface;
import ru.raltenor.discounts.ui.widget.HasDataInterface;
import ru.raltenor.discounts.utils.Logger;

public class DataChecker implements HasDataInterface,DataStateInterface {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface DataCheckerContainer {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface DataCheckerField {
    }

    public static final int CHECKER_TYPE_MODIFIED_DATA = 1;
    public static final int CHECKER_TYPE_HAS_DATA = 10;

    /**
     * A set, so adding the same object twice keeps one entry.
     */
    private Set<Object> objectList = new HashSet<>();
    private List<Field> affiliatedFields = new LinkedList<>();
    private Bundle lastState = new Bundle();
    private Object target;
    private boolean isSetFirstState = false;
    private int type;
    private boolean useDataChecker = true;

    public DataChecker() {
        this(CHECKER_TYPE_HAS_DATA);
    }

    public DataChecker(int type) {
        this.type = type;
    }

    /**
     * Equal sizes plus every key of b1 being in b2 means the key sets match. Nested Bundles are
     * compared recursively, other values with equals, and a null value matches only another null.
     */
    private boolean equalsState(Bundle b1, Bundle b2) {
        if (b1 == null || b2 == null)
            return b1 == b2;
        if (b1.size() != b2.size())
            return false;

        for (String key : b1.keySet()) {
            if (!b2.containsKey(key)) {
                return false;
            }

            if (b1.get(key) == null || b2.get(key) == null) {
                if (b1.get(key) != b2.get(key))
                    return false;
                continue;
            }

            if (b1.get(key) instanceof Bundle && b2.get(key) instanceof Bundle){
                if (!equalsState(b1.getBundle(key), b2.getBundle(key)))
                    return false;
            }
            else if (!b1.get(key).equals(b2.get(key))) {
                return false;
            }
        }
        return true;
    }

    private boolean hasData(Object object){
        if (object instanceof HasDataInterface) {
            return ((HasDataInterface) object).hasData();
        } else if (object instanceof EditText) {
            return !TextUtils.isEmpty(((EditText) object).getText());
        }
        return false;
    }

    /**
     * Without a name the key is the object's hex hash code. DataStateInterface is checked before
     * EditText and Checkable, other types write nothing, and an empty nested state is left out, so
     * it compares like an absent key.
     */
    private void setState(Bundle b, Object object, String name){
        if (object == null)
            return;

        if (TextUtils.isEmpty(name))
            name = Integer.toHexString(object.hashCode());

        if (object instanceof DataStateInterface) {
            Bundle state = ((DataStateInterface)object).saveDataState();
            if (state != null && !state.isEmpty())
                b.putBundle(name, state);
        } else if (object instanceof EditText) {
            b.putString(name, ((EditText)object).getText().toString());
        } else if (object instanceof Checkable) {
            b.putBoolean(name, ((Checkable)object).isChecked());
        }
    }

    public void addField(Object object) {
        // In modified mode the object's current state goes straight into the snapshot, so only
        // later edits count as changes.
        addField(object, (type == DataChecker.CHECKER_TYPE_MODIFIED_DATA));
    }

    public void addField(Object object, boolean saveStateNow) {
        if (object == null)
            return;

        objectList.add(object);
        if (saveStateNow)
            setState(lastState, object, null);
    }

    public void clear() {
        objectList.clear();
        affiliatedFields.clear();
        lastState = new Bundle();
    }

    @Override
    public boolean hasData(){
        return !validate(type);
    }

    public void init(Object target) {
        init(target, false);
    }

    /**
     * target must not be null, since getClass is called on it. Only fields declared by the
     * target's own class are scanned; private ones are made accessible for the reads in
     * saveDataState and validate.
     */
    public void init(Object target, boolean here_save_first_state) {
        this.target = target;
        Class<?> targetClass = target.getClass();
        if (targetClass != null && targetClass.isAnnotationPresent(DataCheckerContainer.class)){
            for (Field field : targetClass.getDeclaredFields()){
                if (field.isAnnotationPresent(DataCheckerField.class)){
                    field.setAccessible(true);
                    affiliatedFields.add(field);
                }
            }
        }
        // The snapshot is taken after the fields are collected, so they are part of it.
        if (here_save_first_state && type == CHECKER_TYPE_MODIFIED_DATA) {
            saveState();
        }
    }

    public boolean isUseDataChecker() {
        return useDataChecker;
    }

    public void remove(Object object) {
        objectList.remove(object);
    }

    @Override
    public Bundle saveDataState() {
        Bundle state = new Bundle();
        for (Object object : objectList){
            setState(state, object, null);
        }

        for (Field field : affiliatedFields){
            try {
                setState(state, field.get(target), field.getDeclaringClass().getSimpleName()+"."+field.getName());
            } catch (IllegalAccessException e) {
                Logger.e(e);
            }
        }
        return state;
    }

    /**
     * Runs once per instance; clear does not reset this flag.
     */
    public void saveFirstState() {
        if (!isSetFirstState) {
            isSetFirstState = true;
            saveState();
        }
    }

    public void saveState() {
        lastState = saveDataState();
    }

    public void setUseDataChecker(boolean useDataChecker) {
        this.useDataChecker = useDataChecker;
    }

    /**
     * Returns true when nothing has data or nothing has changed, and also for any other type or
     * when checking is switched off. Objects that neither implement HasDataInterface nor are
     * EditText count as empty.
     */
    public boolean validate(int type) {
        if (useDataChecker) {
            if (type == CHECKER_TYPE_HAS_DATA) {
                for (Object object : objectList) {
                    if (object != null && hasData(object))
                        return false;
                }
                for (Field field : affiliatedFields) {
                    try {
                        Object object = field.get(target);
                        if (object != null && hasData(object))
                            return false;
                    } catch (IllegalAccessException e) {
                        Logger.e(e);
                    }
                }
            } else if (type == CHECKER_TYPE_MODIFIED_DATA) {
                return equalsState(lastState, saveDataState());
            }
        }
        return true;
    }
}
