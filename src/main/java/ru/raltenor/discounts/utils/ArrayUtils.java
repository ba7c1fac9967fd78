/*
 * Converts between long arrays, Long arrays and Long lists, and adds null-tolerant size and
 * emptiness checks plus an order-free array comparison.
 */
package ru.raltenor.discounts.utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * A null array throws; elements are boxed in order.
     */
    public static List<Long> convertToList(long[] original) {
        List<Long> list = new ArrayList<>();
        for(int index = 0; index < original.length; index++) {
            list.add(original[index]);
        }
        return list;
    }

    public static long[] convertToArray(List<Long> listLong) {
        return convertToArray(listLong, false);
    }

    /**
     * A null list gives null. With returnNotNullObjects true an empty list also gives null, while
     * false gives a zero-length array. A null element fails on unboxing.
     */
    public static long[] convertToArray(List<Long> listLong, boolean returnNotNullObjects) {
        if (listLong == null || returnNotNullObjects && listLong.isEmpty()) {
            return null;
        }

        long[] array = new long[listLong.size()];
        int index = 0;
        for(long value: listLong) {
            array[index++] = value;
        }
        return array;
    }

    /**
     * A null array gives null, but a null element inside fails on unboxing.
     */
    public static long[] toPrimitive(Long[] array) {
        if (array == null) {
            return null;
        }

        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * Unlike toPrimitive there is no null check, so a null array throws.
     */
    public static Long[] toObject(long[] array) {
        Long[] result = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }


    /**
     * Null varargs and null lists count as zero; e.g. lists of 3 and 2 elements plus a null give
     * 5.
     */
    public static int size(List... listsOfData) {
        if (listsOfData == null) {
            return 0;
        }

        int size = 0;
        for (List list: listsOfData) {
            if (list != null) {
                size += list.size();
            }
        }
        return size;
    }


    /**
     * Only Object, int, long, double, float and byte arrays are recognised; char, short and
     * boolean arrays and non-arrays throw IllegalArgumentException.
     */
    public static boolean isEmpty(Object array) {
        if (array == null) {
            return true;
        }
        if (array instanceof Object[]) {
            return ((Object[])array).length == 0;
        }
        if (array instanceof int[]) {
            return ((int[])array).length == 0;
        }
        if (array instanceof long[]) {
            return ((long[])array).length == 0;
        }
        if (array instanceof double[]) {
            return ((double[])array).length == 0;
        }
        if (array instanceof float[]) {
            return ((float[])array).length == 0;
        }
        if (array instanceof byte[]) {
            return ((byte[])array).length == 0;
        }
        throw new IllegalArgumentException("The value is not instanceof array");
    }

    /**
     * Needs equal lengths and every element of a found somewhere in b. Counts aren't matched, so
     * [x, x, y] and [x, y, y] compare equal. A null on either side, even both, gives false.
     */
    public static <T> boolean equalsWithoutSort(T a[], T b[]) {
        if (a == null || b == null) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            T el = a[i];
            if (find(b, el) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search with el.equals, so el must be non-null while null slots in arr are simply
     * passed over; -1 means not found.
     */
    public static <T> int find(T[] arr, T el) {
        for (int i = 0; i < arr.length; i++) {
            if (el.equals(arr[i])) {
                return i;
            }
        }
        return -1;
    }



}
