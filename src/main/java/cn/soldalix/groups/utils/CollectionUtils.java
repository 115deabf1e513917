/*
 * Static factories that return new, empty ArrayList and HashMap instances; the sized versions pass
 * the number on as the initial capacity, which reserves room but neither fills nor limits the
 * collection.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    
    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }
    
    public static <T, V> Map<T, V> newMap() {
        return new HashMap<T, V>();
    }
    
    public static <T> List<T> newList(int size) {
        return new ArrayList<T>(size);
    }
    
    public static <T, V> Map<T, V> newMap(int size) {
        return new HashMap<T, V>(size);
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <T> ArrayList<T> newSizedList(int size) {
        return new ArrayList<T>(size);
    }
}
