/*
 * One sign entry with ids, a numeric signed flag, time, file and group. Setters cover the message,
 * user, file and group values supplied by the caller.
 */
package cn.soldalix.groups.logic.transport.data;

public class SignResp extends BaseResponse {
	/**
	 * id
	 */
	private long id;
	/**
	 * 消息id
	 */
	private long msgId;
	/**
	 * 用户id
	 */
	private long userId;
	/**
	 * 是否签到
	 */
	private long signed;
	/**
	 * 签到时间
	 */
	private String createTime;
	/**
	 * 签到文件id
	 */
	private String signFileId;
	/**
	 * 群id
	 */
	private String groupId;

	/**
	 * Primitive long, so an unset msgId stays 0.
	 */
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists every field for logging; string fields are quoted, so a null one prints as 'null'.
		return "SignResp{" +
				"id=" + id +
				", msgId=" + msgId +
				", userId=" + userId +
				", signed=" + signed +
				", createTime='" + createTime + '\'' +
				", signFileId='" + signFileId + '\'' +
				", groupId='" + groupId + '\'' +
				'}';
	}

	public String getSignFileId() {
		return signFileId;
	}

	public void setSignFileId(String signFileId) {
		this.signFileId = signFileId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
