package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.discounts.ui.widget.DataStateInterface;
import ru.raltenor.discounts.ui.widget.HasDataInterface;
import ru.raltenor.discounts.utils.ParserUtils;

/**
 * Params object whose public, non-final, non-static fields round-trip through a Bundle by
 * reflection. Each key is the declaring class's canonical name plus the field name.
 */
public class BaseParams implements HasDataInterface, DataStateInterface {

	private static Gson gson = null;
	private transient DataChecker dataChecker = null;
	private static final Class<String> STRING_CLASS = String.class;
	private static final Class<Parcelable> PARCELABLE_CLASS = Parcelable.class;
	private static final Class<Object> OBJECT_CLASS  = Object.class;


	/**
	 * Created on first use and initialised with this instance, so it sees the field values present
	 * at that moment.
	 */
	private DataChecker getDataChecker() {
		if (dataChecker == null) {
			dataChecker = new DataChecker();
			dataChecker.init(this);
		}
		return dataChecker;
	}


	/**
	 * Example: field "id" declared in a.b.Params gives the key "a.b.Params.id". Qualifying by
	 * declaring class keeps same-named fields of a subclass and its superclass apart.
	 */
	private String getFieldName(Field field) {
		return field.getDeclaringClass().getCanonicalName() + "." + field.getName();
	}


	/**
	 * Created once on first use and shared by every params instance.
	 */
	private Gson getGson() {
		if (gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}


	/**
	 * Final fields could not be written back on restore, and static fields are not per-instance
	 * state, so both are skipped.
	 */
	private static boolean isAccept(Field field) {
		return ((field.getModifiers() & Modifier.FINAL) | (field.getModifiers() & Modifier.STATIC)) == 0;
	}


	private void putValueToBundle(Bundle dst, Field field) throws IllegalAccessException {
		Object value = field.get(this);
		// Null values are left out, so on restore the field keeps the value the new instance
		// started with.
		if (value == null) {
			return;
		}
		Class cl = field.getType();
		String key = getFieldName(field);
		if (int.class.isAssignableFrom(cl) || int.class.isAssignableFrom(cl)) {
			dst.putInt(key, (int) value);
		} else if (long.class.isAssignableFrom(cl) || long.class.isAssignableFrom(cl)) {
			dst.putLong(key, (long) value);
		} else if (double.class.isAssignableFrom(cl) || double.class.isAssignableFrom(cl)) {
			dst.putDouble(key, (double) value);
		} else if (boolean.class.isAssignableFrom(cl) || boolean.class.isAssignableFrom(cl)) {
			dst.putBoolean(key, (boolean) value);
		} else if (STRING_CLASS.isAssignableFrom(cl)) {
			dst.putString(key, (String) value);
		} else if (PARCELABLE_CLASS.isAssignableFrom(cl)) {
			dst.putParcelable(key, (Parcelable) value);
		} else if (OBJECT_CLASS.isAssignableFrom(cl)) {
			dst.putString(key, getGson().toJson(value));
		} else {
			// Primitives other than int, long, double and boolean are not assignable to Object and
			// end here.
			throw new RuntimeException("Unsupported type to serialization: " + cl.getCanonicalName());
		}
	}


	/**
	 * The method used to set values to the params class fields
	 *
	 * @param field
	 * 	field to write to
	 * @param value
	 * 	value that read from the bundle
	 * @throws IllegalAccessException
	 * 	access to the field do not allow
	 */
	private void setValueToField(Field field, Object value) throws IllegalAccessException {
		// A key absent from the bundle leaves the field untouched.
		if (value == null) {
			return;
		}
		Class cl = field.getType();
		if (int.class.isAssignableFrom(cl) ||
		    int.class.isAssignableFrom(cl) ||
		    long.class.isAssignableFrom(cl) ||
		    long.class.isAssignableFrom(cl) ||
		    double.class.isAssignableFrom(cl) ||
		    double.class.isAssignableFrom(cl) ||
		    boolean.class.isAssignableFrom(cl) ||
		    boolean.class.isAssignableFrom(cl) ||
		    STRING_CLASS.isAssignableFrom(cl) ||
		    PARCELABLE_CLASS.isAssignableFrom(cl)) {
			// The bundle returns these values boxed, and Field.set unboxes them for primitive
			// fields.
			field.set(this, value);
		} else if (OBJECT_CLASS.isAssignableFrom(cl)) {
			// Mirrors the JSON branch of putValueToBundle. The branch order must match there so
			// that each type takes the same path both ways. The generic type keeps type arguments
			// such as List<Foo>.
			field.set(this, getGson().fromJson((String) value, field.getGenericType()));
		} else {
			throw new RuntimeException("Unsupported type to serialization: " + cl.getCanonicalName());
		}
	}


	public void commitState() {
		getDataChecker().saveState();
	}


	/**
	 * Method that initialise class params with {@link Bundle} values
	 *
	 * @param src
	 * 	{@link Bundle} from that values from will be taken
	 * @see BaseParams#toBundle(java.lang.reflect.Field[])
	 */
	public void fromBundle(Bundle src) {
		Field[] fields;
		//Public fields of the actual params class, the same set that toBundle writes
		fields = getClass().getFields();
		try {
			fromBundle(src, fields);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasData() {
		return getDataChecker().hasData();
	}

	@Override
	public Bundle saveDataState() {
		return toBundle();
	}


	/**
	 * Get current param state (all fields)
	 *
	 * @return {@link Bundle} with values from current class
	 */
	public Bundle toBundle() {
		try {
			// getFields returns only public fields, including inherited ones. Non-public fields
			// are never saved.
			return toBundle(getClass().getFields());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gets the JSON representation of this params class
	 *
	 * @return JSON representation
	 */
	@Override
	public String toString() {
		// A fresh Gson is used each time. The transient dataChecker is skipped by Gson's default
		// rules.
		return ParserUtils.newGson().toJson(this);
	}


	/**
	 * Method that serialize all values from defined field to {@link Bundle}
	 *
	 * @param fields
	 * 	array of fields that need be serialized
	 * @return {@link Bundle} contains serialized state of class
	 * @throws IllegalAccessException
	 * 	access to the fields do not allow
	 * @see BaseParams#fromBundle(android.os.Bundle, java.lang.reflect.Field[])
	 */
	private Bundle toBundle(Field[] fields) throws IllegalAccessException {
		Bundle dst = new Bundle();
		for (Field field : fields) {
			if (isAccept(field)) {
				putValueToBundle(dst, field);
			}
		}
		return dst;
	}


	/**
	 * Method that initialise class fields values with {@link Bundle} values.
	 * Note: used reflexion
	 *
	 * @param src
	 * 	{@link Bundle} from that values from will be taken
	 * @param fields
	 * 	array of fields that need be serialized
	 * @throws IllegalAccessException
	 * 	access to the fields do not allow
	 * @see BaseParams#toBundle(java.lang.reflect.Field[])
	 */
	private void fromBundle(Bundle src, Field[] fields) throws IllegalAccessException {
		for (Field field : fields) {
			if (isAccept(field)) {
				setValueToField(field, src.get(getFieldName(field)));
			}
		}
	}


	/**
	 * Extract params values from bundle
	 *
	 * @param src
	 * 	bundle to extract values from
	 * @param cl
	 * 	class to create
	 * @param <T>
	 * 	type of the params
	 * @return created params filled with values
	 */
	public static <T extends BaseParams> T fromBundle(Bundle src, Class<? extends T> cl) {
		T params = null;
		try {
			// cl needs an accessible no-arg constructor. Any reflection failure is rethrown
			// unchecked.
			params = cl.newInstance();
			params.fromBundle(src);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return params;
	}

}
