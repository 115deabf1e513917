/*
 * Splits a list into groups by an extracted key and lets a collector flatten each group back into
 * one output list; the setters are chained before group() runs. A comparator puts the groups in
 * sorted key order, while without one a HashMap gives no defined group order.
 */
package cn.soldalix.groups.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListGrouper<K, T> {

    private KeyExtractor<K, T> mKeyExtractor;

    private GroupCollector<K, T> mCollector;

    private KeyComparator<K> mComparator;

    private List<T> mItems;

    public ListGrouper<K, T> setItems(List<T> items) {
        this.mItems = items;
        return this;
    }

    public ListGrouper<K, T> setKeyExtractor(KeyExtractor<K, T> keyExtractor) {
        this.mKeyExtractor = keyExtractor;
        return this;
    }

    public ListGrouper<K, T> setCollector(GroupCollector<K, T> collector) {
        mCollector = collector;
        return this;
    }

    public ListGrouper<K, T> setComparator(KeyComparator<K> comparator) {
        mComparator = comparator;
        return this;
    }

    public List<T> group() {
        // Returns null, not an empty list, when there are no items or the extractor or collector
        // is missing.
        if (Utility.isCollectionEmpty(mItems) || mKeyExtractor == null || mCollector == null) {
            return null;
        }

        Map<K, List<T>> map;
        if (mComparator != null) {
            map = new TreeMap<>(mComparator);
        } else {
            map = new HashMap<>();
        }

        for (T item : mItems) {
            K key = mKeyExtractor.extractKey(item);

            List<T> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }

            // Items keep their input order within a group, so keys a, b, a for x, y, z give a: [x,
            // z] and b: [y].
            list.add(item);
        }

        if (Utility.isMapEmpty(map)) {
            return null;
        }


        List<T> out = new ArrayList<>();
        for (Map.Entry<K, List<T>> en: map.entrySet()) {
            // The collector may add any items, in any number, to out for each group.
            mCollector.collect(en.getKey(), en.getValue(), out);
        }

        return out;
    }

    public interface KeyExtractor<K, T> {
        K extractKey(T item);
    }

    public interface KeyComparator<K>extends Comparator<K> {
    }

    public interface GroupCollector<K, T> {
        void collect(K groupKey, List<T> groupItems, List<T> out);
    }
}
