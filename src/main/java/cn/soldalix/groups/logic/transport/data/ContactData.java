package cn.soldalix.groups.logic.transport.data;

/**
 * A praise or a receiver of a message, as the server lists them; the shared fields and the
 * factory methods are in PraiseInfo. msgId is boxed and may be null; userName is not set by the
 * factory methods.
 */
public class ContactData extends PraiseInfo {

	private static final String TAG = "Praise";
	public String userName;

	private Long msgId;

	private String lastModifyTime;
	private String modifyTime;
	private String createTime;
	private String refId;
	private Integer isPraise;
	private Integer count;
	private Integer isForward;

	public Integer getIsForward() {
		return isForward;
	}

	public Integer getIsPraise() {
		return isPraise;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public Long getMsgId() {
		return msgId;
	}

	public String getRefId() {
		return refId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public Integer getCount() {
		return count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setIsPraise(Integer isPraise) {
		this.isPraise = isPraise;
	}
    private String recipientType;

    public String getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }
    private String relationId;

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
