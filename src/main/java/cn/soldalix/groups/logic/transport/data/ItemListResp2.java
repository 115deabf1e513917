package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 作业、考试成绩返回值
 */
public class ItemListResp2 extends BaseResponse {
	/**
	 * 数量或分数列表
	 */
	public List<ItemEntry> datas;

	/**
	 * 某学生的成绩单，如果有“合计”属性，则需要在界面显示
	 */
	public static class ItemEntry {
		/**
		 * 科目名称或合计
		 */
		public String name;

		/**
		 * 具体数量或分数
		 */
		public List<String> numbers;
	}
}
