/*
 * Pop-up response: a list of PopItem entries with a time window, display period and jump targets.
 * Only fileId and jumpMsgId have getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PopResp extends BaseResponse {

	private List<PopItem> pops;

	public List<PopItem> getPops() {
		return pops;
	}

	public static class PopItem {
		private Long id;
		private Long msgId;
		private Integer jumpType;
		private String beginTime;
		private String endTime;
		/**
		 * 跳转App
		 * ClassIntegral:班级积分
		 */
		private String jumpApp;
		/**
		 * 文件id
		 */
		private String fileId;
		/**
		 * status 1启用0禁用
		 */
		private String status;
		/**
		 * period and periodNum are boxed Integers and stay null when absent.
		 */
		private Integer period;
		/**
		 * 展现次数
		 */
		private Integer periodNum;

		private String createTime;
		/**
		 * 跳转消息
		 */
		private Long jumpMsgId;


		public String getFileId() {
			return fileId;
		}

		public Long getJumpMsgId() {
			return jumpMsgId;
		}
	}
}
