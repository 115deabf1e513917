/*
 * Query by type within a group, serialized by toJson with the Gson from JsonUtils.getGson().
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 按类型查询的请求
 */
public class TypeRequest {

	/**
	 * 类型
	 */
	public String type;

	/**
	 * 群id
	 */
	public String groupId;

	public String toJson() {
		return JsonUtils.getGson().toJson(this);
	}
}
