/*
 * Response with comment statistics: categories, each holding child comments with usage counts,
 * plus a remark.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 考试评语和作业评语返回值
 */
public class ItemStatisticsResp2 extends BaseResponse {
	/**
	 * 评语列表
	 */
	public List<StatisticCategory> itemStatistics;

	/**
	 * 评语_分类
	 */
	public static class StatisticCategory {
		/**
		 * 分类名称
		 */
		public String categoryName;

		/**
		 * 分类id
		 */
		public long categoryId;

		/**
		 * 具体评语列表
		 */
		public List<StatisticItem> childs;
	}

	/**
	 * 评语_具体评语
	 */
	public static class StatisticItem {
		/**
		 * 评语内容
		 */
		public String value;
		/**
		 * logo地址
		 */
		public String categoryLogo;
		/**
		 * Plain int, so a missing score reads as 0.
		 */
		public int score;
		/**
		 * 评语id
		 */
		public Long categoryId;
		/**
		 * 被使用的次数
		 */
		public int count;

		/**
		 * 所属的分类名称
		 */
		public String categoryName;

		/**
		 * 所属的分类id
		 */
		public long parentId;

		/**
		 * Extension text of the comment, kept as a plain string.
		 */
		public String extension;
	}

	/**
	 * 备注信息
	 */
	public String remark;
}
