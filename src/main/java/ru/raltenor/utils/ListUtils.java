/*
 * Small helpers for lists and arrays: unboxing a List<Long>, testing an array for emptiness and
 * summing list sizes.
 */
package ru.raltenor.utils;

import java.util.List;

public class ListUtils {
	
	public static long[] toLongArray(List<Long> list, boolean returnNullIfEmpty) {
		if (list == null)
			return null;
		if (returnNullIfEmpty && list.isEmpty())
			return null;

		long[] result = new long[list.size()];
		int i = 0;
		// Unboxing a null element throws NullPointerException.
		for (Long lg : list)
			result[i++] = lg;
		return result;
	}
	
	public static boolean isEmptyArray(Object array) {
		if (array == null)
			return true;
		// Object[] also matches arrays of any reference type; char[], short[], boolean[] and
		// non-array values fall through to the exception.
		if (array instanceof Object[])
			return ((Object[])array).length == 0;
		if (array instanceof int[])
			return ((int[])array).length == 0;
		if (array instanceof long[])
			return ((long[])array).length == 0;
		if (array instanceof double[])
			return ((double[])array).length == 0;
		if (array instanceof float[])
			return ((float[])array).length == 0;
		if (array instanceof byte[])
			return ((byte[])array).length == 0;

		throw new IllegalArgumentException("The value is not instanceof array");
	}

	public static int totalSize(List... lists) {
		if (lists == null)
			return 0;
		int sum = 0;
		// Null lists are skipped, so sizes 2, null and 3 give 5.
		for (List<?> list : lists)
			if (list != null)
			sum += list.size();
		return sum;
	}
}
