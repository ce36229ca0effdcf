/*
 * Static helpers that copy between arrays, lists, Vectors and sets, sort a list in place, search
 * an array, test for emptiness, and join strings with a delimiter. Both sort methods copy the
 * elements into an Object array and sort it with Arrays.sort. They then clear the list and add the
 * elements back, so the list must support clear and add. Both join methods share one static
 * StringBuilder and reset it at the start of each call, so a returned string holds only that
 * call's input.
 */
package com.tormelin.mainutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CollectionUtils {
    @SuppressWarnings("hiding")
    private static final String LOG_TAG = "com.tormelin.mainutil.c";

    /**
     * Shared by joinList and joinArray. The capacity of 1000 only sizes the first allocation, and
     * the builder grows past it when needed.
     */
    private static final StringBuilder joinBuffer = new StringBuilder(1000);

    /**
     * 传入一个列表和一个比较器，实现列表的排序。
     *
     * @param <T>
     * @param list 待排序的列表
     * @param comparator 比较器
     */
    public static <T> void sortList(List<T> list, Comparator<T> comparator)
    {
        // A null list or comparator leaves the list untouched instead of throwing.
        if (list == null || comparator == null)
        {
            return;
        }

        int len = list.size();
        Object[] arrayForSort = new Object[len];
        for (int i = 0; i < len; i++)
        {
            arrayForSort[i] = list.get(i);
        }

        // Arrays.sort on objects is stable, so elements the comparator ranks equal keep their
        // original order. The raw cast lets a Comparator<T> sort the Object[] copy.
        Arrays.sort(arrayForSort, (Comparator) comparator);

        // The list is cleared only after the sort returns, so a comparator that throws leaves the
        // original contents in place.
        list.clear();

        for (int i = 0; i < len; i++)
        {
            list.add((T) arrayForSort[i]);
        }
    }

    /**
     * 将一个数组转为列表，如果数据本身为空则无法转换
     *
     * @param <T>
     * @param array
     * 数组
     * @return
     */
    public static <T> List<T> toList(T[] array)
    {
        List<T> list = new ArrayList<T>();

        // A null or empty array gives a new empty list, never null. For {a, b} the result is a new
        // ArrayList [a, b].
        if (array == null || array.length <= 0)
        {
            return list;
        }
        for (T t : array)
        {
            list.add(t);
        }
        return list;
    }

    /**
     * 对给定的列表返回普通数组。
     *
     * @param <T>
     * @param list 列表容器对象
     * @return 泛型数组，如果列表本身为空，则为长度为0的数组而不是null值。
     */
    public static <T> T[] toArray(List<T> list)
    {
        // The returned array's runtime type is Object[] whatever T is. A null list throws
        // NullPointerException at size().
        int len = list.size();
        Object[] array = new Object[len];
        for (int i = 0; i < len; i++)
        {
            array[i] = list.get(i);
        }

        return (T[]) array;
    }

    /**
     * 将一个列表转换为Vector对象。
     *
     * @param <T>
     * @param list 数据列表
     * @return Vector对象
     */
    public static <T> Vector<T> toVector(List<T> list)
    {
        int len = list.size();
        // Sizing the Vector to the list first avoids regrowth during addAll. A null list throws at
        // size().
        Vector<T> vector = new Vector<T>(len);
        vector.addAll(list);
        return vector;
    }

    /**
     * 将一个个数据项放入集合中，便于进行使用
     *
     * @param <T>
     * @param items 数据项
     * @return 集合
     */
    public static <T> Set<T> toSet(T... items)
    {
        // HashSet drops duplicates and keeps no order, so toSet(a, b, a) holds two elements. A
        // null varargs array throws in the loop.
        Set<T> set = new HashSet<T>();
        for (T item : items)
        {
            set.add(item);
        }

        return set;
    }

    /**
     * 查询一组给定的数据项，某数据项在其中第一次出现的位置
     *
     * @param <T>
     * @param items 数据项列表
     * @param tofind 要查找的数据项
     * @return 数据项的序号位置，基于0，如果不存在就返回-1
     */
    public static <T> int indexOfItem(T[] items, T tofind)
    {
        for (int i = 0, len = items.length; i < len; i++)
        {
            T item = items[i];
            // equals is called on tofind, so a null tofind throws as soon as items is non-empty.
            // Null entries in items are treated as non-matches. An empty array returns -1.
            if (tofind.equals(item))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmptyCollection(Collection collection) {
        if (collection == null || collection.size() == 0)
            return true;
        else
            return false;
    }

    /**
     * Exact negation of isEmptyCollection, but restricted to List.
     */
    public static boolean isNotEmptyList(List list) {
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 传入一个列表和一个比较器，实现列表的排序。
     *
     * @param <T>
     * @param list 待排序的列表
     * @param comparator 比较器
     */
    public static <T> void sortListUnchecked(List<T> list, Comparator comparator) {
        // There is no null guard here, so a null list throws. Arrays.sort accepts a null
        // comparator and then sorts by natural ordering, which needs Comparable elements.
        int len = list.size();
        Object[] arrayForSort = new Object[len];
        for (int i = 0; i < len; i++) {
            arrayForSort[i] = list.get(i);
        }

        Arrays.sort(arrayForSort, comparator);

        list.clear();

        for (int i = 0; i < len; i++) {
            list.add((T) arrayForSort[i]);
        }
    }

    /**
     * 将列表按照某个指定字符串指定分隔符连接起来
     *
     * @param list 列表
     * @param delimiter 分隔符
     * @return 连接后的字符串，如果该列表为长度为0,则返回空字符串
     */
    public static String joinList(List<String> list, String delimiter) {
        // A null list and an empty list both give the empty string.
        int len = list == null ? 0 : list.size();
        if (len == 0) {
            return "";
        }
        // Resetting the shared buffer drops text left over from an earlier join call.
        joinBuffer.setLength(0);
        // Each element except the last is appended followed by the delimiter, then the last is
        // appended alone. So [a, b, c] with "," gives "a,b,c", and a single element comes back
        // unchanged. Null elements appear as the text null.
        for (int i = 0; i < len - 1; i++) {
            joinBuffer.append(list.get(i)).append(delimiter);
        }
        joinBuffer.append(list.get(len - 1));
        return joinBuffer.toString();
    }

    /**
     * 将数组按照某个指定字符串指定分隔符连接起来
     *
     * @param array 数组
     * @param delimiter 分隔符
     * @return 连接后的字符串，如果该数组为长度为0,则返回空字符串
     */
    public static String joinArray(String[] array, String delimiter) {
        // Same layout as joinList: null and empty arrays give "", and {a, b} with "-" gives "a-b".
        int len = array == null ? 0 : array.length;
        if (len == 0) {
            return "";
        }
        joinBuffer.setLength(0);
        for (int i = 0; i < len - 1; i++) {
            joinBuffer.append(array[i]).append(delimiter);
        }
        joinBuffer.append(array[len - 1]);
        return joinBuffer.toString();
    }
}
