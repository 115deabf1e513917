/*
 * Models one person's membership record in a group as the server's JSON carries it, from ids,
 * names and contact data to health, attendance and selection state. The Gson instance from
 * JsonUtils fills its fields. The static helpers turn JSON into one record or a list and back,
 * copy contacts from ContentQueries.Member and PraiseInfo into new records, and collect user ids
 * from a list. The same object serves a multi-item list adapter through getItemType and the
 * SelectManagerView.Person interface, so several getters map null wrappers to 0 or false for those
 * callers. Every parser catches its own errors and returns null, so callers must null-check the
 * result.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupRelationInfo extends BaseData implements MultiItemEntity, SelectManagerView.Person {

    public String msgId;
    /**
     * Nested health entry. HealthRecord is a non-static inner class, so each instance is tied to
     * an enclosing GroupRelationInfo.
     */
    public HealthRecord data;
    public Long id;
    public String extension;
    public String value;
    public String groupId;
    public String groupName;
    public String type;
    public String studentNo;
    public Integer age;
    public String modifyTime;
    public String remark;
    public String userJson;
    public String job;
    public String idcard;
    public String subject;
    public String name;
    /**
     * Grid position. It is private and read through getRow and getColumn, which report 0 while the
     * value is unset.
     */
    private Integer row;
    public List<MetaData> metaDatas;
    public String qrcode;
    public String isGroup;
    public String isHeadteacher;
    /**
     * Holds further records of this same type, so toString and toJsonString descend into each
     * nested record and its own userRelations.
     */
    public List<GroupRelationInfo> userRelations;
    public UserState userState;
    public String pinyin;
    public String createTime;
    public Integer approveOrder;
    public String appType;
    public Integer isStay;
    public String commonJson;
    public Long fromId;
    public List<School> schools;
    private String logo;
    public Long categoryId;
    public Integer openAccount;
    public Integer readed;
    public String localRemark;
    /**
     * Rating nested from HomeworkRecord. It is serialized with the record but not printed by
     * toString.
     */
    public HomeworkRecord.HomeworkRating gradeInfo;
    public String userId;
    public String userType;

    public String parentId;
    public String mobile;
    public Integer sex;
    public String tag;

    /**
     * Both stay null until parsed or set. Read them through getIsSelect and getIsUnusual, which
     * report null as false, rather than unboxing the fields directly.
     */
    private Boolean isSelect;
    private Boolean isUnusual;

    public String avatar;
    public String birthDay;
    public List<BandRequest.BindResult> cards;
    public List<BandRequest.BindResult> devices;
    private Integer column;
    public Integer height;
    public Integer index;
    public Integer isAudit;
    public Integer level;
    public String rule;
    public Integer shoeSize;
    /**
     * Has no access modifier, so outside this package it is reached only through getUserName and
     * setUserName. Gson still fills it from JSON like the public fields.
     */
    String userName;
    public Integer weight;

    /**
     * 学校
     */
    public static class School implements Serializable {
        public String avatar;
        public String extension;
        public String groupId;
        public Long id;
        public String name;
        public Long userId;
    }

    /**
     * Health data for the record. startDate is private and reached only through getStartDate,
     * while the other fields can be read or assigned directly.
     */
    public class HealthRecord {
        public Double temperature;
        private String startDate;
        public String type;
        public String categoryIds;
        public String data;
        public String sickData;
        public Long userId;
        public String groupId;
        public String diagnosisCauseId;
        public String diagnosisCauseText;
        public String extension;
        public String name;

        public String getCategoryIds() {
            return categoryIds;
        }

        public String getData() {
            return data;
        }

        public String getExtension() {
            return extension;
        }

        public String getStartDate() {
            return startDate;
        }

        /**
         * Returns this HealthRecord's own type field, not the enclosing record's type.
         */
        public String getType3() {
            return type;
        }
    }

    //是否需要加载更多
    public String isNeedLoadMore;

    /**
     * Catches any exception, prints its stack trace and returns null. A malformed string and a
     * JSON null therefore both come back as null.
     */
    public static GroupRelationInfo parseJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GroupRelationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** parseJson under the name most readers use. */
    public static GroupRelationInfo fromJson(String json) {
        return parseJson(json);
    }

    /** parseJsonList under the names the pickers use. */
    public static List<GroupRelationInfo> fromJsonList(String json) {
        return parseJsonList(json);
    }

    /**
     * Another name for parseJsonList, with the same null-on-failure result.
     */
    public static List<GroupRelationInfo> parseList(String json) {
        return parseJsonList(json);
    }

    /**
     * The anonymous TypeToken subclass keeps the element type past erasure. Parsing against a raw
     * List would give generic map objects instead of GroupRelationInfo elements.
     */
    public static List<GroupRelationInfo> parseJsonList(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, new TypeToken<List<GroupRelationInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Maps an unset row to 0, so a record parsed without a row key reports row 0 rather than null.
     */
    public Integer getRow() {
        return row == null ? 0 : row;
    }

    public Integer getSex() {
        return sex;
    }

    public Integer getShoeSize() {
        return shoeSize;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Reads the type field. getType further down returns userType instead, so the two getters can
     * return different values.
     */
    public String getType2() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Parses userId as a decimal long. For example, "1024" gives 1024L and null gives null, while
     * an empty or non-numeric string throws NumberFormatException.
     */
    public Long getUserIdLong() {
        return (null == userId) ? null : Long.parseLong(userId);
    }

    public String getUserJson() {
        return userJson;
    }

    public String getUserName() {
        return userName;
    }

    public List<GroupRelationInfo> getUserRelations() {
        return userRelations;
    }

    public UserState getUserState() {
        return userState;
    }

    /**
     * 用户类型
     */
    public String getUserType() {
        return userType;
    }

    public Integer getWeight() {
        return weight;
    }

    /**
     * A null isSelect reads as false, so the Boolean returned here is never null and can be safely
     * unboxed by isSelect and isSelected.
     */
    public Boolean getIsSelect() {
        return isSelect == null ? false : isSelect;
    }

    /**
     * Like getIsSelect, a null isUnusual reads as false.
     */
    public Boolean getIsUnusual() {
        return isUnusual == null ? false : isUnusual;

    }

    /**
     * Serializes this whole record, nested lists and private fields included, with the same Gson
     * that parseJson uses.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    @Override
    public Long getUserId2() {
        return getUserIdLong();
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Integer itemType;

    @Override
    public int getItemType() {
        return itemType == null ? 0 : itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setIsNeedLoadMore(String isNeedLoadMore) {
        this.isNeedLoadMore = isNeedLoadMore;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * isNeedLoadMore() and getIsNeedLoadMore() both return this same string field unchanged.
     */
    public String isNeedLoadMore() {
        return isNeedLoadMore;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Prints most fields for logging. It leaves out tag, gradeInfo and everything declared
        // from userType2 onward, such as attendanceInfo and groupType.
        return "GroupRelationInfo{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", type='" + type + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                ", userType='" + userType + '\'' +
                ", birthDay='" + birthDay + '\'' +
                ", parentId='" + parentId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", subject='" + subject + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", appType='" + appType + '\'' +
                ", studentNo='" + studentNo + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", isStay=" + isStay +
                ", idcard='" + idcard + '\'' +
                ", job='" + job + '\'' +
                ", groupName='" + groupName + '\'' +
                ", height=" + height +
                ", rule='" + rule + '\'' +
                ", weight=" + weight +
                ", shoeSize=" + shoeSize +
                ", metaDatas=" + metaDatas +
                ", data=" + data +
                ", commonJson='" + commonJson + '\'' +
                ", isAudit=" + isAudit +
                ", userRelations=" + userRelations +
                ", extension='" + extension + '\'' +
                ", isHeadteacher='" + isHeadteacher + '\'' +
                ", userJson='" + userJson + '\'' +
                ", userState=" + userState +
                ", isGroup='" + isGroup + '\'' +
                ", index=" + index +
                ", value='" + value + '\'' +
                ", userName='" + userName + '\'' +
                ", remark='" + remark + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", fromId=" + fromId +
                ", schools=" + schools +
                ", cards=" + cards +
                ", devices=" + devices +
                ", approveOrder=" + approveOrder +
                ", msgId='" + msgId + '\'' +
                ", categoryId=" + categoryId +
                ", level=" + level +
                ", logo='" + logo + '\'' +
                ", isNeedLoadMore='" + isNeedLoadMore + '\'' +
                ", openAccount=" + openAccount +
                ", readed=" + readed +
                ", row=" + row +
                ", column=" + column +
                ", isSelect=" + isSelect +
                ", isUnusual=" + isUnusual +
                ", localRemark='" + localRemark + '\'' +
                ", itemType=" + itemType +
                '}';
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getOpenAccount() {
        return openAccount;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Parses through Utility.fromJsonList instead of a TypeToken. As in parseJsonList, any
     * exception is printed and yields null.
     */
    public static List<GroupRelationInfo> parseJsonListSafe(String json) {
        try {
            JsonUtils.getGson();
            return Utility.fromJsonList(json, GroupRelationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommonJson(String commonJson) {
        this.commonJson = commonJson;
    }

    public Integer getAge() {
        return age;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Same null-to-0 rule as getRow. For example, a record with row 2 and no column reads as
     * position (2, 0).
     */
    public Integer getColumn() {
        return column == null ? 0 : column;
    }

    public String getCommonJson() {
        return commonJson;
    }

    public void setIsHeadteacher(String isHeadteacher) {
        this.isHeadteacher = isHeadteacher;
    }

    public HealthRecord getData() {
        return data;
    }

    public String getExtension() {
        return extension;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHeight() {
        return height;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIsHeadteacher() {
        return isHeadteacher;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getIsStay() {
        return isStay;
    }

    public String getJob() {
        return job;
    }

    /**
     * A null list yields "[]" rather than "null", so the result parses back as an empty list. The
     * TypeToken fixes the element type for Gson.
     */
    public static String toJsonList(List<GroupRelationInfo> list) {
        if (list == null) {
            return "[]";
        }
        Type type = new TypeToken<List<GroupRelationInfo>>() {
        }.getType();
        return JsonUtils.getGson().toJson(list, type);
    }

    /**
     * Returns null, not an empty list, when Utility.isNotEmpty rejects users. Entries whose userId
     * is null are skipped: users with userIds "5", null and "9" give ["5", "9"]. The result's
     * capacity is users.size(). A null element in users throws NullPointerException at
     * info.userId.
     */
    public static ArrayList<String> extractUserIds(List<GroupRelationInfo> users) {
        ArrayList<String> ids = null;
        if (Utility.isNotEmpty(users)) {
            ids = new ArrayList<>(users.size());
            for (GroupRelationInfo info : users) {
                if (info.userId != null) {
                    ids.add(String.valueOf(info.getUserId()));
                }
            }
        }
        return ids;
    }

    /**
     * True only when StringUtils.isEmpty holds for userId and id is null, meaning the record
     * carries neither a user id nor a record id. info itself must not be null.
     */
    public static boolean isTemporaryUser(GroupRelationInfo info) {
        return StringUtils.isEmpty(info.getUserId()) && info.getId() == null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public void setUserRelations(List<GroupRelationInfo> userRelations) {
        this.userRelations = userRelations;
    }

    public String getLocalRemark() {
        return localRemark;
    }

    /**
     * Takes a primitive int and boxes it, so once this is called getItemType returns the stored
     * value instead of its null default.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    /**
     * Builds a new record carrying only name, userId, userType, avatar and type, with id left
     * null. userId is String.valueOf of the member's person id. Because getType reads userType,
     * getType on the result returns the member's user type, while getType2 returns its type.
     */
    public static GroupRelationInfo fromContentUser(ContentQueries.Member contact) {
        GroupRelationInfo data = new GroupRelationInfo();
        data.setName(contact.getName());
        data.setUserId( String.valueOf(contact.getPersonId()));
        data.setUserType(contact.getUserType());
        data.setAvatar(contact.getAvatar());
        data.setType(contact.getType());
        return data;
    }

    /**
     * Builds a new record from a PraiseInfo holding id, name, userId, userType, avatar and type.
     * userId is String.valueOf of the contact's user id. The second setUserId and setId calls
     * write the same values again.
     */
    public static GroupRelationInfo fromContactData(PraiseInfo contact) {
        GroupRelationInfo data = new GroupRelationInfo();
        data.setId(contact.getId());
        data.setName(contact.getName());
        data.setUserId( String.valueOf(contact.getUserId()));
        data.setUserType(contact.getUserType());
        data.setAvatar(contact.getAvatar());
        data.setType(contact.getType());
        data.setUserId( String.valueOf(contact.getUserId()));
        data.setId(contact.getId());
        return data;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public String getLogo() {
        return logo;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }
    private String userType2;
    private String extraText;
    private String flag;
    private String groupNumber;
    private String role;
    private String personId;
    private String nickName;
    private String email;
    private String className;
    private String relation;
    private String signature;
    private Integer adminState;
    private Integer creatorState;
    private Integer muteState;
    private Integer vipState;
    private Integer hiddenState;
    private String joinTime;
    private String parentName;
    private String position;
    private String title;
    private String department;
    private Integer activeState;
    private String avatarUrl;
    /**
     * warn, like checked further down, is a primitive boolean. A record whose JSON omits it reads
     * false, never null.
     */
    private boolean warn;
    private String userIdString;
    private String memberIdString;
    private String memberId;
    private String memberType;
    private String linkId;
    private String preview;
    private String relationType;
    private String appraiseStatus;
    private boolean checked;
    private String extra;
    private String executorExtra;
    private String operation;
    private String relationId;
    private String defaultFlag;
    private String approveStatus;
    private String action;
    private Long userNumber;
    private String operate;
    private String memberName;
    private String classId;
    private String roleType;
    private String subjects;
    private String description;
    private String headTeacherFlag;

    /**
     * userType2 is its own field; setUserType and setUserType2 never write each other's value.
     */
    public String getUserType2() {
        return userType2;
    }

    public void setUserType2(String userType2) {
        this.userType2 = userType2;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getIsNeedLoadMore() {
        return isNeedLoadMore;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getAdminState() {
        return adminState;
    }

    public void setAdminState(Integer adminState) {
        this.adminState = adminState;
    }

    public Integer getCreatorState() {
        return creatorState;
    }

    public void setCreatorState(Integer creatorState) {
        this.creatorState = creatorState;
    }

    public Integer getMuteState() {
        return muteState;
    }

    public void setMuteState(Integer muteState) {
        this.muteState = muteState;
    }

    public Integer getVipState() {
        return vipState;
    }

    public void setVipState(Integer vipState) {
        this.vipState = vipState;
    }

    public Integer getHiddenState() {
        return hiddenState;
    }

    public void setHiddenState(Integer hiddenState) {
        this.hiddenState = hiddenState;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Integer getActiveState() {
        return activeState;
    }

    public void setActiveState(Integer activeState) {
        this.activeState = activeState;
    }

    /** The selection state of isSelect under the names the pickers use. */
    public boolean isSelect() {
        return getIsSelect();
    }

    public boolean isSelected() {
        return getIsSelect();
    }

    /**
     * Writes isSelect directly. isSelect(), isSelected(), getIsSelect() and setSelected all share
     * this one field.
     */
    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setSelected(boolean selected) {
        setSelect(selected);
    }

    /**
     * Has a getter but no setter, so outside this class only deserialization fills it.
     */
    private AttendanceInfo attendanceInfo;

    public AttendanceInfo getAttendanceInfo() {
        return attendanceInfo;
    }

    /** A member's attendance record for the day; null when the member has none. */
    public static class AttendanceInfo {
        public Double temperature;
        public String groupId;
        public String diagnosisCauseId;
        public String diagnosisCauseText;
        public String sickData;
        /**
         * The private fields from here down have getters only, so their values come from JSON. The
         * public fields above can also be assigned directly.
         */
        private String status;
        private String statusName;
        private String detail;
        private String remark;
        private String categoryIds;

        public String getStatus() {
            return status;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getDetail() {
            return detail;
        }

        public String getRemark() {
            return remark;
        }

        public String getCategoryIds() {
            return categoryIds;
        }
    }

    /**
     * personId is separate from userId. fromContentUser puts the person id into userId, so
     * getPersonId returns null on records built that way.
     */
    public String getPersonId() {
        return personId;
    }

    private String groupType;

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isWarn() {
        return warn;
    }

    public void setWarn(boolean warn) {
        this.warn = warn;
    }

    /** The member's user type, as the stored member's type column holds it (ContentQueries.MemberRecord). */
    public String getType() {
        return userType;
    }

    public String getUserIdString() {
        return userIdString;
    }

    public void setUserIdString(String userIdString) {
        this.userIdString = userIdString;
    }

    public String getMemberIdString() {
        return memberIdString;
    }

    public void setMemberIdString(String memberIdString) {
        this.memberIdString = memberIdString;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getAppraiseStatus() {
        return appraiseStatus;
    }

    public void setAppraiseStatus(String appraiseStatus) {
        this.appraiseStatus = appraiseStatus;
    }

    /**
     * checked is separate from isSelect: the select getters and setters neither read nor change
     * it, and this getter does not read isSelect.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExecutorExtra() {
        return executorExtra;
    }

    public void setExecutorExtra(String executorExtra) {
        this.executorExtra = executorExtra;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(Long userNumber) {
        this.userNumber = userNumber;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * headTeacherFlag and the public isHeadteacher field come from different JSON keys and are
     * read independently of each other.
     */
    public String getHeadTeacherFlag() {
        return headTeacherFlag;
    }

    public void setHeadTeacherFlag(String headTeacherFlag) {
        this.headTeacherFlag = headTeacherFlag;
    }
}
