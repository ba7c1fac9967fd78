/*
 * Lets subclasses copy their public, non-static, non-final fields into and out of a Bundle by
 * reflection. Each field is keyed by its declaring class's canonical name plus the field name, so
 * field count of app.Foo is stored under "app.Foo.count". Primitives, strings and Parcelables are
 * stored as native Bundle values. Any other object is written as Gson JSON, and its runtime class
 * name is stored under the key plus ".type" so that fromBundle can rebuild the concrete subtype.
 * Any reflection or conversion failure is rethrown wrapped in a RuntimeException.
 */
package app.fragment.base;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;

import ru.raltenor.utils.JsonUtils;

/**
 * Позволяет сериализовать и десериализовать объекты в {@link Bundle}
 */
public class BundleSerializable {

	private static final Class<String> STRING_CLASS = String.class;
	private static final Class<Parcelable> PARCELABLE_CLASS = Parcelable.class;
	private static final Class<Object> OBJECT_CLASS = Object.class;

	/**
	 * 
	 * @param key - имя параметра в {@link Bundle}
	 * @return имя параметра класса, содержащего имя класс для данного поля в
	 *         {@link Bundle}
	 */
	private String getKeyTypeForKey(String key) {
		// For field item of app.Foo this gives "app.Foo.item.type", which sits beside the JSON
		// string under "app.Foo.item".
		return key + ".type";
	}

	/**
	 * A public static int or a public final String is skipped; only mutable instance fields take
	 * part in both directions.
	 */
	@SuppressWarnings("squid:S134")
	private static boolean isAccept(Field field) {
		//ignore static and final fields
		return (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0;
	}

	// Заполняем поля объекта из Bundle
	public void fromBundle(Bundle bundle) {
		// getFields returns only public fields, including inherited public ones, so private or
		// protected fields are never stored or restored.
		Field[] fields = this.getClass().getFields();
		try {
			// Gson is built lazily, so objects whose fields are all native Bundle types never
			// create it.
			Gson gson = null;
			for (Field field : fields) {
				if (!isAccept(field)) {
					continue;
				}
				Class<?> fieldClass = field.getType();
				String key = field.getDeclaringClass().getCanonicalName() + "." + field.getName();// имя хранимого параметра в бандле
				// A missing key gives null here, which leaves the field at whatever value the
				// instance already holds.
				Object objectValue = bundle.get(key);
				if (objectValue != null) {
					// int.class and Integer.TYPE are the same Class object, as is each similar
					// pair, so each pair tests one primitive type. Boxed fields such as Integer do
					// not match and go through the JSON branch in both directions.
					if (int.class.isAssignableFrom(fieldClass) || Integer.TYPE.isAssignableFrom(fieldClass) || long.class.isAssignableFrom(fieldClass) || Long.TYPE.isAssignableFrom(fieldClass)
							|| double.class.isAssignableFrom(fieldClass) || Double.TYPE.isAssignableFrom(fieldClass) || float.class.isAssignableFrom(fieldClass) || boolean.class.isAssignableFrom(fieldClass)
							|| Boolean.TYPE.isAssignableFrom(fieldClass) || STRING_CLASS.isAssignableFrom(fieldClass) || PARCELABLE_CLASS.isAssignableFrom(fieldClass)) {
						// The Bundle returns boxed values, and Field.set unboxes them for
						// primitive fields.
						field.set(this, objectValue);
					} else if (OBJECT_CLASS.isAssignableFrom(fieldClass)) {
						if (gson == null) {
							gson = JsonUtils.createGson();
						}
						Object deserializeObject;
						// Interfaces and concrete parameterized types use the declared generic
						// type, so a List<Item> field keeps its element type. Other fields use the
						// stored runtime class name instead.
						if (fieldClass.isInterface() || (field.getGenericType() instanceof ParameterizedType && !Modifier.isAbstract(fieldClass.getModifiers()))) {
							deserializeObject = gson.fromJson((String) objectValue, field.getGenericType());
						} else {
							try {
								String typeName = (String) bundle.get(getKeyTypeForKey(key));
								deserializeObject = gson.fromJson((String) objectValue, Class.forName(typeName));
							} catch (ClassNotFoundException e) {
								// Used when the stored name does not resolve. A canonical name of
								// a nested class, such as app.Outer.Inner, is not a name
								// Class.forName accepts, so such values are read as the declared
								// field class.
								deserializeObject = gson.fromJson((String) objectValue, fieldClass);
							}
						}
						field.set(this, deserializeObject);
					} else {
						// Reached by char, byte and short fields, which match no branch above.
						throw new RuntimeException("Unsupported type to serialization: " + fieldClass.getCanonicalName());
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return Bundle с данными
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		Field[] fields = this.getClass().getFields();
		Gson gson = null;
		try {
			for (Field field : fields) {
				if (!isAccept(field)) {
					continue;
				}
				Class<?> fieldClass = field.getType();
				String key = field.getDeclaringClass().getCanonicalName() + "." + field.getName();
				// For primitive fields this returns a boxed value, so it is never null. Only null
				// references are skipped, which leaves no key in the Bundle at all.
				Object value = field.get(this);
				if (value != null) {
					if (int.class.isAssignableFrom(fieldClass) || Integer.TYPE.isAssignableFrom(fieldClass)) {
						bundle.putInt(key, (Integer) value);
					} else if (long.class.isAssignableFrom(fieldClass) || Long.TYPE.isAssignableFrom(fieldClass)) {
						bundle.putLong(key, (Long) value);
					} else if (double.class.isAssignableFrom(fieldClass) || Double.TYPE.isAssignableFrom(fieldClass)) {
						bundle.putDouble(key, (Double) value);
					} else if (float.class.isAssignableFrom(fieldClass) || Float.TYPE.isAssignableFrom(fieldClass)) {
						bundle.putFloat(key, (Float) value);
					} else if (boolean.class.isAssignableFrom(fieldClass) || Boolean.TYPE.isAssignableFrom(fieldClass)) {
						bundle.putBoolean(key, (Boolean) value);
					} else if (STRING_CLASS.isAssignableFrom(fieldClass)) {
						bundle.putString(key, (String) value);
					} else if (PARCELABLE_CLASS.isAssignableFrom(fieldClass)) {
						bundle.putParcelable(key, (Parcelable) value);
					} else if (OBJECT_CLASS.isAssignableFrom(fieldClass)) {
						if (gson == null) {
							gson = JsonUtils.createGson();
						}
						bundle.putString(key, gson.toJson(value));
						// Records the runtime class, so a field declared as Shape that holds a
						// Circle stores Circle's name for fromBundle to use.
						bundle.putString(getKeyTypeForKey(key), value.getClass().getCanonicalName());
					} else {
						throw new RuntimeException("Unsupported type to serialization: " + fieldClass.getCanonicalName());
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return bundle;
	}

	@Override
	public String toString() {
		return JsonUtils.createGson().toJson(this);
	}

	/**
	 * Десерилизует {@link Bundle} в объект указанного типа
	 */
	public static <T extends BundleSerializable> T fromBundle(Bundle bundle, Class<? extends T> clazz) {
		try {
			// Requires an accessible no-argument constructor on clazz; otherwise the failure is
			// wrapped and rethrown.
			T instance = clazz.newInstance();
			instance.fromBundle(bundle);
			return instance;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
