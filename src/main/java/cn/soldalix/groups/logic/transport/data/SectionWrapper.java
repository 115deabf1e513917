package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of a sectioned list: a header with its title, or an item wrapping any data entry.
 */
public class SectionWrapper<T> extends SectionEntity<T> {

    public SectionWrapper(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionWrapper(T t) {
        super(t);
    }
}
