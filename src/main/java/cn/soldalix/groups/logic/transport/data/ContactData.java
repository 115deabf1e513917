package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The id, msgId and userId fields are boxed, so any of them may be null. The public fields job,
 * userName and sort are not set by the factory methods.
 */
public class ContactData {

	private static final String TAG = "Praise";
	public String job;
	public String userName;
	public Integer sort;

	public void setId(Long id) {
		this.id = id;
	}

	private Long id;
	private Long msgId;
	private Long userId;

	private String userType;
	private String groupId;
	private String lastModifyTime;
	private String modifyTime;
	private String createTime;
	private String name;
	private String avatar;
	private String refId;
	private String type;
	private String status;
	private Integer isPraise;
	private Integer count;
	private String extension;
	private Float value;
	private Integer isForward;

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getExtension() {
		return extension;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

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

	public String getName() {
		return name;
	}

	public String getRefId() {
		return refId;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public Float getValue() {
		return value;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public Long getId() {
		return id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public void setValue(Float value) {
		this.value = value;
	}

	/**
	 * Copies only name, userId, userType and avatar from the relation and tags the result with
	 * type. Every other field stays null. relation must be non-null.
	 */
	public static ContactData fromRelation(GroupRelationInfo relation, String type) {
		ContactData contactData = new ContactData();
		contactData.setName(relation.getName());
		contactData.setUserId(relation.getUserIdLong());
		contactData.setUserType(relation.getUserType());
		contactData.setAvatar(relation.getAvatar());
		contactData.setType(type);
		return contactData;
	}

	/**
	 * dest must be non-null; the new entry is appended and also returned, so callers can adjust it
	 * further.
	 */
	public static ContactData fromRelationAndAdd(GroupRelationInfo relation, String type, List<ContactData> dest) {
		ContactData contactData = fromRelation(relation, type);
		//noinspection ConstantConditions
		dest.add(contactData);
		return contactData;
	}

	/**
	 * sources must be non-null. An empty list gives an empty result, and the output keeps the
	 * source order, one entry per relation.
	 */
	public static List<ContactData> fromRelations(List<GroupRelationInfo> sources, String type) {
		// Pre-sized to the source count, so adding entries never triggers a resize.
		List<ContactData> list = new ArrayList<ContactData>(sources.size());
		for (GroupRelationInfo info : sources) {
			list.add(fromRelation(info, type));
		}
		return list;
	}
}
