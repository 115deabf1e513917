/*
 * Section recycler adapter whose rows are SectionWrapper items. The content and head layouts are
 * fixed at construction, and all binding is left to one SectionListener.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.SectionWrapper;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/**
 * Sends head rows to onItemChanged and all other rows to bindItem. With no listener set, neither
 * kind is bound.
 */
public class WithSectionAdatper<T extends SectionEntity>
        extends BaseSectionQuickAdapter<SectionWrapper<T>, BaseRVHolderWrapper> {

    /**
     * Null until setSectionListener is called. Replacing it takes effect on the next bind.
     */
    private SectionListener<T> sectionListener;

    public WithSectionAdatper(int layoutResId, int sectionHeadResId, List<SectionWrapper<T>> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        if (sectionListener != null) {
            sectionListener.bindItem(helper, item);
        }
    }

    /**
     * BaseSectionQuickAdapter calls this for head items instead of convert.
     */
    @Override
    protected void convertHead(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        if (sectionListener != null) {
            sectionListener.onItemChanged(helper, item);
        }
    }

    public void setSectionListener(SectionListener<T> sectionListener) {
        this.sectionListener = sectionListener;
    }

    /**
     * onItemChanged receives head rows, and bindItem receives content rows.
     */
    public static interface SectionListener<T extends SectionEntity> {

        void bindItem(BaseRVHolderWrapper helper, SectionWrapper<T> item);

        void onItemChanged(BaseRVHolderWrapper helper, SectionWrapper<T> item);
    }
}
