// Stand-in for BaseRecyclerViewAdapterHelper 2.x (support-library generation), not served by Maven Central.
package com.chad.library.adapter.base.entity;

/** An item that tells its view type to BaseMultiItemQuickAdapter. */
public interface MultiItemEntity {
    int getItemType();
}
