package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取学生列表返回值的解析
 */
public class UserNumberResp extends BaseResponse {
	/**
	 * 学生列表
	 */
	public List<UserNumber> datas;

	/**
	 * 学生的Json
	 */
	public static class UserNumber {
		/**
		 * 学生id
		 */
		public Long userId;
		/**
		 * 学生姓名
		 */
		public String name;

		/**
		 * 该学生的作业、考试成绩等
		 */
		public List<Integer> numbers;
	}

}
