/*
 * One message record, which also works as a response because it extends BaseResponse. Sender,
 * title, body and extension fields are private with accessors. id, type, msgType, groupId, status,
 * timestamps and the nested messages list are public fields. messages nests further MessageInfo2
 * objects. A second set of parent and event fields at the end has its own accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 一条消息体
 */
public class MessageInfo2 extends BaseResponse {

	/**
	 * 消息流水号
	 */
	private String msgId;
	/**
	 * 父消息流水号
	 */
	private String parentId;

	/**
	 * 产生消息的用户id
	 */
	private String fromUserId;

	/**
	 * 产生消息的用户名称
	 */
	private String fromUserName;

	/**
	 * 产生消息的用户头像
	 */
	private String fromUserAvatar;

	/**
	 * 扩展字段
	 */
	private String extension;

	/**
	 * 扩展字段类型
	 */
	private String extensionType;

	/**
	 * 消息标题
	 */
	private String title;

	/**
	 * 消息正文内容
	 */
	private String content;

	/**
	 * 消息id
	 */
	public Long id;
	/**
	 * 消息发送时间
	 */
	public String createTime;

	/**
	 * 消息类型
	 * notice，通知；
	 * blog，动态；
	 * campaign，活动；
	 * bulletin，公告；
	 * help，助学；
	 * vote，投票；
	 * group_review，审贴；
	 * message_score_review，成绩审核；
	 * leave，请假；
	 * exit，退群。
	 */
	public String type;

	/**
	 * 具体消息类型, normal 普通消息, media 媒体消息, media_a 音频消息, contact 发送通讯录, readhistory 阅读历史 , feedback 反馈 , reply回复, media_v 视频消息.
	 */
	public String msgType;

	/**
	 * 消息所在群组
	 */
	public String groupId;

	/**
	 * 消息状态, valid/invalid
	 */
	public String status;

	/**
	 * 消息时间戳
	 */
	public Long ts;

	/**
	 * 消息发送时间的长整型值
	 */
	public Long createTimeLong;

	/**
	 * 外发的班级
	 */
	public List<MessageInfo2> messages;

	public String getContent() {
		return content;
	}

	/**
	 * Returns the boxed value, which is null when absent; unboxing it without a check throws.
	 */
	public Long getCreateTimeLong() {
		return createTimeLong;
	}

	public String getExtension() {
		return extension;
	}

	public void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Sets only the extension text; extensionType is set separately through setExtensionType.
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setExtensionType(String extensionType) {
		this.extensionType = extensionType;
	}

	public String getExtensionType() {
		return extensionType;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * parentId here is independent of parentMsgId below; each has its own getter and setter.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentId() {
		return parentId;
	}
    /**
     * parentMsgId is stored apart from parentId, so setting one leaves the other unchanged.
     */
    private String parentMsgId;
    private String eventType;
    /**
     * Free-form extra text, stored and returned exactly as set.
     */
    private String extra;

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
