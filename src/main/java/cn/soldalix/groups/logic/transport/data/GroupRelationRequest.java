/*
 * Request body carrying the relation entries to look up, filled through setRelations.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取关联信息请求
 */
public class GroupRelationRequest {

	/**
	 * 关联信息
	 */
	private List<GroupRelationInfo> relations;

	public void setRelations(List<GroupRelationInfo> relations) {
		this.relations = relations;
	}
}
