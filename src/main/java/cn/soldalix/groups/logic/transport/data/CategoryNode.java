/*
 * One node of a multi-level category tree that doubles as a list adapter item. Children hang off
 * childs, and the parent's name is attached after parsing through a chaining setter.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

/**
 * 多级分类树  分类项
 *
 */
public class CategoryNode implements MultiItemEntity {
    private int id;
    private String name;
    private String status;
    private String pinyin;
    private String type;
    private String parentName;
    private int parentId;
    private int userId;
    private String createTime;
    private String modifyTime;
    private int msgCount;
    private int sort;
    private ArrayList<CategoryNode> childs;



    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    //父节点
    public CategoryNode setParentName(String parentName) {
        this.parentName = parentName;
        return this;
    }

    public String getParentName() {
        return parentName;
    }

    @Override
    public int getItemType() {
        return parentId == 0 ? 0 : 1;
    }

    public ArrayList<CategoryNode> getChilds() {
        return childs;
    }
}
