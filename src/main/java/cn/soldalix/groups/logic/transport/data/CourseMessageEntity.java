/*
 * A Message that a multi-type list adapter can show: getItemType hands back the itemType field.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class CourseMessageEntity extends Message implements MultiItemEntity {
    public int itemType;
    public int orgPos;

    @Override
    public int getItemType() {
        return itemType;
    }

}
