/*
 * Response giving a student's number and user id together with the class group id.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupUserResp extends BaseResponse {
	/**
	 * 学生用户信息
	 */
	public StudentUser user;

	/**
	 * 班级id
	 */
	public String groupId;

	public static class StudentUser {
		/**
		 * 学号
		 */
		public String studentNo;

		/**
		 * 用户id
		 */
		public String userId;
	}

}
