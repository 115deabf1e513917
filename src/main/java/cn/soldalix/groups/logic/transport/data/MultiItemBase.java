package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 对日常成长表现进行基础定义
 */
public class MultiItemBase implements MultiItemEntity {

	// 对 item 进行标注 type类型为  1 项目  2 评价项目  3 描述模块  item /day统计
	public Integer itemType;

	@Override
	public int getItemType() {
		// A null itemType maps to 0, which is not one of the listed types.
		return itemType == null ? 0 : itemType;
	}
}
