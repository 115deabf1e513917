/*
 * Response listing sign records, each with sign-in and sign-out times and addresses as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SignRecordResp extends BaseResponse {

	private List<SignRecord> signs;

	public List<SignRecord> getSigns() {
		return signs;
	}

	/**
	 * Inner class, not static, so instances need an enclosing SignRecordResp; it exposes only
	 * getters.
	 */
	public class SignRecord {

		/**
		 * 签到时间
		 */
		private String signInTime;

		/**
		 * 签到地址
		 */
		private String signInAddress;

		/**
		 * 签退时间
		 */
		private String signOutTime;

		/**
		 * 签退地址
		 */
		private String signOutAddress;

		public String getSignInAddress() {
			return signInAddress;
		}

		public String getSignInTime() {
			return signInTime;
		}

		public String getSignOutAddress() {
			return signOutAddress;
		}

		public String getSignOutTime() {
			return signOutTime;
		}

	}
}
