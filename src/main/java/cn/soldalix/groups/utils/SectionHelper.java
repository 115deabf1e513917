package cn.soldalix.groups.utils;

import java.util.List;

/**
 * Builds the letter index of a sorted list: a new section starts wherever the section key of an
 * item differs from the one before, and is titled by the title provider (by default the key).
 */
public class SectionHelper {

    /** The key the list is sorted by, e.g. a pinyin. */
    public interface SectionSortKeyProvider<T> {
        String getSortKey(T item);
    }

    /** The section an item belongs to, from its sort key. */
    public interface SectionKeyProvider<T> {
        String getSectionKey(T item, String sortKey);
    }

    /** The title shown for a section; defaultTitle is the section key. */
    public interface SectionTitleProvider<T> {
        String getSectionTitle(T item, String sectionKey, String defaultTitle);
    }

    /** A list entry that stands before the rows it indexes and carries their index. */
    public static class SectionEntity {
        public final ListSectionIndexer indexer;

        SectionEntity(ListSectionIndexer indexer) {
            this.indexer = indexer;
        }
    }

    /** Adds a section to the indexer at each position where the section key changes. */
    public static <T> void populateSections(ListSectionIndexer indexer, List<T> list,
                                            SectionSortKeyProvider<T> sortKeys, SectionKeyProvider<T> sectionKeys,
                                            SectionTitleProvider<T> titles) {
        populate(indexer, list, sortKeys, sectionKeys, titles, 0);
    }

    private static <T> void populate(ListSectionIndexer indexer, List<T> list, SectionSortKeyProvider<T> sortKeys,
                                     SectionKeyProvider<T> sectionKeys, SectionTitleProvider<T> titles, int offset) {
        if (list == null) {
            return;
        }
        String last = null;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            String key = sectionKeys.getSectionKey(item, sortKeys.getSortKey(item));
            if (key != null && !key.equals(last)) {
                indexer.addSection(titles.getSectionTitle(item, key, key), i + offset);
                last = key;
            }
        }
    }

    public static <T> ListSectionIndexer createIndexer(List<T> list, SectionSortKeyProvider<T> sortKeys,
                                                       SectionKeyProvider<T> sectionKeys,
                                                       SectionTitleProvider<T> titles, boolean reuse) {
        ListSectionIndexer indexer = new ListSectionIndexer(reuse);
        populate(indexer, list, sortKeys, sectionKeys, titles, 0);
        return indexer;
    }

    public static <T> ListSectionIndexer build(List<T> list, SectionSortKeyProvider<T> sortKeys,
                                               SectionKeyProvider<T> sectionKeys, SectionTitleProvider<T> titles,
                                               boolean reuse) {
        return createIndexer(list, sortKeys, sectionKeys, titles, reuse);
    }

    /**
     * The entry put before the rows; with afterEntity the positions count that entry, so they
     * match the list it heads.
     */
    public static <T> SectionEntity createSectionEntity(List<T> list, SectionSortKeyProvider<T> sortKeys,
                                                        SectionKeyProvider<T> sectionKeys,
                                                        SectionTitleProvider<T> titles, boolean afterEntity) {
        ListSectionIndexer indexer = new ListSectionIndexer(false);
        populate(indexer, list, sortKeys, sectionKeys, titles, afterEntity ? 1 : 0);
        return new SectionEntity(indexer);
    }
}
