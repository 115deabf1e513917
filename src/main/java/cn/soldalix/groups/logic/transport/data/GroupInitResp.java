/*
 * Group initialization response carrying relations, categories and the latest message. These are
 * held in two sets of fields. relations, categorys and message are read-only. groupRelations,
 * categories and messageData also have setters. Each getter returns only its own field.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取群组的初始化信息，包括群组信息和关联信息
 */
public class GroupInitResp extends BaseResponse {

	/**
	 * 关联信息（导入到手机中）
	 */
	private List<GroupRelationInfo> relations;

	/**
	 * 分类信息
	 */
	private List<CategoryResp.Category> categorys;

	/**
	 * 最新的一条消息
	 */
	private Message message;

	public List<CategoryResp.Category> getCategorys() {
		return categorys;
	}

	public Message getMessage() {
		return message;
	}

	public List<GroupRelationInfo> getRelations() {
		return relations;
	}
    /**
     * Separate from the fields above: setting these does not change what getRelations,
     * getCategorys or getMessage return.
     */
    private List<GroupRelationInfo> groupRelations;
    private Message messageData;
    private List<CategoryResp.Category> categories;

    public List<GroupRelationInfo> getGroupRelations() {
        return groupRelations;
    }

    public void setGroupRelations(List<GroupRelationInfo> groupRelations) {
        this.groupRelations = groupRelations;
    }

    public Message getMessageData() {
        return messageData;
    }

    public void setMessageData(Message messageData) {
        this.messageData = messageData;
    }

    public List<CategoryResp.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        this.categories = categories;
    }
}
