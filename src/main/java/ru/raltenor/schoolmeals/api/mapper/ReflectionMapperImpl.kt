/*
 * Builds an instance of a target class by copying same-named fields from a source object and
 * converting each value on the way. Values are read from the source's class chain, then converted:
 * nulls become primitive defaults, collections are converted element by element into a List or
 * Set, and matching types pass through. Any other value goes to the first matching converter,
 * either a nested mapper or a one-argument function. The target is then built through a
 * constructor whose parameter count equals the field count, or else through a no-argument
 * constructor with the fields set one by one.
 */
package ru.raltenor.schoolmeals.api.mapper

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.reflect.KClass

/**
 * Строит модель [to] из модели [from] по одноименным свойствам.
 * Конвертеры: функции (String -> enum/Date ...) или вложенные ReflectionMapperImpl.
 */
class ReflectionMapperImpl<R : Any, B : Any>(
    private val from: KClass<R>,
    private val to: KClass<B>,
    private vararg val converters: Any
) : Mapper<R, B> {

    override fun map(from: R): B? {
        // Only fields declared on the target class itself are used, not inherited ones, and values
        // keep this field order.
        val fields = to.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
        val values = fields.map { convert(valueOf(from, it.name), it.type, it.genericType) }
        // Picks the first non-synthetic constructor whose parameter count equals the field count;
        // values are passed by position, so a target with fields a, b, c needs a three-argument
        // constructor taking them in that order.
        val constructor = to.java.declaredConstructors.firstOrNull { !it.isSynthetic && it.parameterTypes.size == fields.size }
        if (constructor != null) {
            constructor.isAccessible = true
            return to.java.cast(constructor.newInstance(*values.toTypedArray()))
        }
        // Fallback needs a no-argument constructor; getDeclaredConstructor throws
        // NoSuchMethodException when there is none.
        val result = to.java.getDeclaredConstructor().newInstance()
        fields.forEachIndexed { i, field ->
            field.isAccessible = true
            field.set(result, values[i])
        }
        return result
    }

    /**
     * Looks up the field on the source class and then on each superclass in turn. A name that no
     * class declares returns null, which convert then treats like a null value.
     */
    private fun valueOf(source: Any, name: String): Any? {
        var clazz: Class<*>? = source.javaClass
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(name).apply { isAccessible = true }.get(source)
            } catch (e: NoSuchFieldException) {
                clazz = clazz.superclass
            }
        }
        return null
    }

    private fun convert(value: Any?, type: Class<*>, genericType: Type): Any? {
        // A missing or null value becomes false, 0, 0L or 0.0 for boolean, int, long and double
        // fields; any other type gets null.
        if (value == null) {
            return when (type) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Double.TYPE -> 0.0
                else -> null
            }
        }
        // The target field must be declared with a type argument, such as List<Item>. Its first
        // argument gives the element class, and each element is converted against that class.
        if (value is Collection<*> && Collection::class.java.isAssignableFrom(type)) {
            val itemType = classOf((genericType as ParameterizedType).actualTypeArguments[0])
            val items = value.map { convert(it, itemType, itemType) }
            return when {
                // List is checked before Set. A source Set mapped into a List field therefore
                // becomes a list, and a List mapped into a Set field loses duplicates.
                List::class.java.isAssignableFrom(type) -> items
                Set::class.java.isAssignableFrom(type) -> items.toSet()
                else -> throw UnknownCollectionTypeException()
            }
        }
        // A primitive class never reports isInstance for a boxed value, so primitives are passed
        // through here rather than reaching the converters.
        if (type.isPrimitive || type.isInstance(value)) return value
        // Converters are tried in the order given, and the first match wins.
        for (converter in converters) {
            if (converter is ReflectionMapperImpl<*, *>) {
                // A nested mapper matches when the value is an instance of its source class and
                // its target class can be assigned to the field type.
                if (converter.from.isInstance(value) && type.isAssignableFrom(converter.to.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return (converter as ReflectionMapperImpl<Any, Any>).map(value)
                }
            } else if (converter is Function1<*, *>) {
                // The function's input and output classes come from the Function1 generic
                // interface on its class; first throws NoSuchElementException if that interface
                // carries no type arguments.
                val args = converter.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
                    .first { it.rawType == Function1::class.java }.actualTypeArguments
                if (classOf(args[0]).isInstance(value) && type.isAssignableFrom(classOf(args[1]))) {
                    @Suppress("UNCHECKED_CAST")
                    return (converter as (Any?) -> Any?).invoke(value)
                }
            } else {
                // Any converter that is neither a mapper nor a one-argument function stops the
                // whole conversion at once, even if a later converter would have matched.
                throw UnknownConverterTypeException()
            }
        }
        // Reached when the value's type differs from the field's type and no converter matched.
        throw UnknownConverterTypeException()
    }

    /**
     * Wildcards resolve to their first upper bound. Any other Type, such as a type variable, falls
     * back to Any.
     */
    private fun classOf(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is WildcardType -> classOf(type.upperBounds[0])
        else -> Any::class.java
    }
}
