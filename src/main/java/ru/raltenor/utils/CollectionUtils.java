/*
 * Maps every element of a collection through a same-type Transformer into a new ArrayList, keeping
 * iteration order.
 */
package ru.raltenor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	public static interface Transformer<E> {
		E apply(E param);
	}
	
	public static <E> Collection<E> map(Collection<E> collection, Transformer<E> transformer) {
		// A null collection or transformer returns the input reference itself, not a copy.
		if (collection == null || transformer == null)
			return collection;
		List<E> result = new ArrayList<E>();
		for (E e : collection)
			result.add(transformer.apply(e));
		
		return result;
	}
}
