/*
 * Models a group as it appears in replies: identity inherited from GroupBaseInfo, display and
 * school data, audit details, many integer flags, a nested list of child groups of the same type,
 * and root and school attributes. As a KeyValueItem it shows its name with an empty value, and as
 * a MultiItemEntity it reports item type 0 for type "4" and 1 otherwise. parseJson and
 * toJsonString convert it through the Gson from JsonUtils, and convert and convertList turn groups
 * into ContactData entries.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.adapter.KeyValueListAdapter;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组信息
 */
public class GroupInfo extends GroupBaseInfo implements KeyValueListAdapter.KeyValueItem, MultiItemEntity {

    /**
     * Log tag used only by parseJson when deserialization fails.
     */
    private static final String TAG = "GroupInfo";

    /**
     * Type code read by getItemType, which checks for "4", and by convert, which maps "1" and "2"
     * to user types.
     */
    private String type;

    private String logo;
    /**
     * Public and separate from the inherited name; getKey and convert both use name, not
     * groupName.
     */
    public  String groupName;
    private String campus;
    @SuppressWarnings("UnusedDeclaration")
    private String pinyin;
    /**
     * Child groups of the same type, so the structure can nest to any depth; getGroups and
     * getSubGroups return this same list and setSubGroups replaces it.
     */
    private List<GroupInfo> groups;
    private String modifyTime;
    private String academy;
    private String orgType;
    private String qrcode;
    @SuppressWarnings("UnusedDeclaration")
    private String rgcId;
    /**
     * Public, with a setter but no getter, so readers access the field directly.
     */
    public String campusId;
    private Integer isAddressList;
    public Integer isShowApp;
    @SuppressWarnings("UnusedDeclaration")
    private String viewType;
    /**
     * Text ID, stored apart from the public Long schoolId declared further down.
     */
    private String schoolGroupId;

    private String schoolName;
    private String title;
    private String time;
    private Integer isOpen;
    public Integer isWithdraw;
    @SuppressWarnings("UnusedDeclaration")
    private Integer isStudentNew;
    @SuppressWarnings("UnusedDeclaration")
    private String createTime;
    private String userType;
    private Integer isAudit;
    private String description;
    private String extension;
    private String gradeId;// 年级ID
    private String gradeType;// 年级类型
    /**
     * cId is a separate field from the public cid declared further down; getCId returns only this
     * one, and setting one never changes the other.
     */
    private Long cId;
    private Long gId;
    private Long nId;
    /**
     * Nested audit details; its own isAudit is a primitive int, separate from the boxed isAudit
     * field of this class.
     */
    private AuditInfo audit;
    /**
     * pid and parentId are separate fields; only parentId has a setter.
     */
    private Long pid;
    private Long parentId;
    private Integer sort;
    private Integer isTop;
    public String remark;
    private Integer isChat;

    /**
     * Private count with getCount and setCount, separate from the public childCount and the
     * memberCount field declared later.
     */
    private Integer count;
    private String identify;
    private Integer isModifyNickname;// 是否允许修改备注
    private Integer isSubscribe;// 是否允许订阅消息
    private Integer isReview;// 是否允许邀请审核

    public Integer getIsStudentNew() {
        return isStudentNew;
    }

    public Integer getIsSubscribe() {
        return isSubscribe;
    }

    public Integer getIsTop() {
        return isTop;
    }

    /**
     * isWithdraw is public as well as having this getter and a setter, so direct field writes show
     * up here.
     */
    public Integer getIsWithdraw() {
        return isWithdraw;
    }

    public String getLogo() {
        return logo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public String getOrgType() {
        return orgType;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRgcId() {
        return rgcId;
    }

    public String getSchoolGroupId() {
        return schoolGroupId;
    }

    /**
     * Returns the public schoolId field declared below, so callers can read it either way with the
     * same result.
     */
    public Long getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public Integer getSort() {
        return sort;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUserType() {
        return userType;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Returns the public year field declared below.
     */
    public String getYear() {
        return year;
    }

    public Long getCId() {
        return cId;
    }

    public Long getGId() {
        return gId;
    }

    public Long getNId() {
        return nId;
    }

    public Long getPid() {
        return pid;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Serializes this object including inherited fields; unlike parseJson it catches nothing, so a
     * Gson failure reaches the caller, while ClientInfo overrides it with a version that returns
     * null instead.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setIsAudit(Integer isAudit) {
        this.isAudit = isAudit;
    }

    public void setIsChat(Integer isChat) {
        this.isChat = isChat;
    }

    public void setCampusId(String campusId) {
        this.campusId = campusId;
    }

    public String getAcademy() {
        return academy;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public int getItemType() {
        // Example: type "4" gives 0; "2", any other code and a null type all give 1, because
        // "4".equals(null) is false.
        if ("4".equals(type)){
            return 0x00;
        }
        return 0x01;
    }

    /**
     * Fields are package-private; auditId and auditTime have no accessors, and isAudit is a
     * primitive that reads 0 when never set.
     */
    public static class AuditInfo {
         String auditName;
         String describe;
         String auditId;
         String auditTime;
         int isAudit;

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getIsAudit() {
                return isAudit;
        }

        public String getAuditName() {
            return auditName;
        }

        public void setIsAudit(int isAudit) {
            this.isAudit = isAudit;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getCampus() {
        return campus;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setIsStudentNew(Integer isStudentNew) {
        this.isStudentNew = isStudentNew;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getCreateTime() {
        return createTime;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getDescription() {
        return description;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setIsWithdraw(Integer isWithdraw) {
        this.isWithdraw = isWithdraw;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getGradeType() {
        return gradeType;
    }

    /**
     * Returns the public groupName, not the inherited name.
     */
    public String getGroupName() {
        return groupName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public List<GroupInfo> getGroups() {
        return groups;
    }

    public String getIdentify() {
        return identify;
    }

    public Integer getIsAddressList() {
        return isAddressList;
    }

    /**
     * Boxed value that is null when unset, distinct from the int isAudit inside AuditInfo.
     */
    public Integer getIsAudit() {
        return isAudit;
    }

    public Integer getIsChat() {
        return isChat;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Integer getIsElectiveClass() {
        return isElectiveClass;
    }

    public Integer getIsInvite() {
        return isInvite;
    }

    public Integer getIsModifyNickname() {
        return isModifyNickname;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public Integer getIsOver() {
        return isOver;
    }

    public Integer getIsReview() {
        return isReview;
    }

    /**
     * Catches every exception, logs it through FileLogger under TAG and returns null, so callers
     * must check the result; being static, ClientInfo.parseJson hides this method rather than
     * overriding it.
     */
    public static GroupInfo parseJson(String responseJsonString) {
        try {
            return JsonUtils.getGson().fromJson(responseJsonString, GroupInfo.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
            return null;
        }
    }

    public void setAudit(AuditInfo audit) {
        this.audit = audit;
    }

    public void setIsAddressList(Integer isAddressList) {
        this.isAddressList = isAddressList;
    }

    public void setIsInvite(Integer isInvite) {
        this.isInvite = isInvite;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setIsSubscribe(Integer isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setType(String type) {
        this.type = type;
    }

    public String getGradeId() {
        return gradeId;
    }

    @Override
    public CharSequence getKey(Object object) {
        return getName();
    }

    @Override
    public CharSequence getValue(Object object) {
        return "";
    }

    @Override
    public int getType(Object object) {
        return 0;
    }

    public void setIsModifyNickname(Integer isModifyNickname) {
        this.isModifyNickname = isModifyNickname;
    }

    /**
     * Returns the stored AuditInfo itself, so setDescribe or setIsAudit on it changes this group's
     * audit.
     */
    public AuditInfo getAudit() {
        return audit;
    }

    public void setIsReview(Integer isReview) {
        this.isReview = isReview;
    }

    public Integer getCount() {
        return count;
    }

    public void setOrgType(String orgType) {
        this.orgType=orgType;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public String getExtension() {
        return extension;
    }


    /**
     * Public count with no accessors, distinct from the private count field.
     */
    public Integer childCount;

    public String isGroupUser;
    // 学校属性
    public Long schoolId;
    /**
     * contractNum and projectNum are public and have no accessors here.
     */
    public Integer contractNum;
    public Integer projectNum;
    /**
     * isElectiveClass, isInvite, isNew and isOver have getters above; isInvite and isNew also have
     * setters, so isElectiveClass and isOver can only be filled from outside these methods.
     */
    private Integer isElectiveClass;
    private Integer isInvite;
    private Integer isNew;
    private Integer isOver;
    public String year;
    /**
     * The element type is Object, so a JSON mapper has no class to bind elements to; with Gson's
     * default settings, objects come back as maps and numbers as Double.
     */
    public List<Object> classes;
    public Long cid;

    // 根节点属性
    public Long rootId;
    /**
     * rootId and rootType are public with no accessors.
     */
    public Integer rootType;

    /**
     * Always returns a new list, never null: it stays empty unless Utility.isCollectionNotEmpty
     * accepts dataList, and otherwise holds one ContactData per group in the same order; a null
     * element makes convert throw NullPointerException.
     */
    public static List<ContactData> convertList(List<GroupInfo> dataList) {
        List<ContactData> contactList = new ArrayList<>();
        if (Utility.isCollectionNotEmpty(dataList)) {
            for (GroupInfo data : dataList) {
                contactList.add(convert(data));
            }
        }
        return contactList;
    }

    /**
     * Copies the numeric id as user ID, the name and the text group ID; a null data argument
     * throws NullPointerException on the first getter call.
     */
    public static ContactData convert(GroupInfo data) {
        ContactData contactData = new ContactData();
        contactData.setUserId(data.getId());
        contactData.setName(data.getName());
        // Every converted contact gets type "cc", whatever the group's type.
        contactData.setType("cc");
        // 2.班级、1.群
        if ("2".equals(data.getType())) {
            contactData.setUserType("class");
        }else if ("1".equals(data.getType())) {
            contactData.setUserType("group");
        }else {
            // Any other code passes through unchanged; for example type "4" gives user type "4",
            // and a null type gives null.
            contactData.setUserType(data.getType());
        }
        contactData.setGroupId(data.getGroupId());
        return contactData;
    }
    /**
     * Several of these fields sit beside similarly named ones above but are separate storage:
     * isStuNew and isStudentNew, vType and viewType, desc and description, campusName and campus,
     * topFlag, topState and isTop, memberCount and count, avatar and logo. Setting one never
     * updates its partner.
     */
    private String groupNumber;
    private String displayName;
    private Integer topFlag;
    private String noticeText;
    private String customName;
    private String customLogo;
    private String creator;
    private String category;
    private String inviteCode;
    private Integer memberCount;
    private String owner;
    private String region;
    private String address;
    private String subject;
    private String avatar;
    private String intro;
    private Integer joinMode;
    private String tags;
    private Integer publicState;
    /**
     * These state values are boxed Integers, so each is null when unset and unboxing it into an
     * int throws NullPointerException.
     */
    private Integer muteState;
    private Integer auditState;
    private Integer paidState;
    private Integer hiddenState;
    private Integer adminState;
    private Integer creatorState;
    private Integer openState;
    private Integer topState;
    /**
     * grade is separate from gradeId and gradeType above.
     */
    private String grade;
    private Integer verifyState;
    private Integer closedState;
    private String groupType;
    private Integer isMN;
    private Integer isStuNew;
    private String vType;
    /**
     * courseId is text here, while cId, gId and nId above are Longs.
     */
    private String courseId;
    private String desc;
    private String campusName;
    private String eduYear;
    private String campusNo;
    private String campusCode;

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(Integer topFlag) {
        this.topFlag = topFlag;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public void setNoticeText(String noticeText) {
        this.noticeText = noticeText;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getCustomLogo() {
        return customLogo;
    }

    public void setCustomLogo(String customLogo) {
        this.customLogo = customLogo;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Reads the public remark field, which callers may also read or write directly.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Integer getJoinMode() {
        return joinMode;
    }

    public void setJoinMode(Integer joinMode) {
        this.joinMode = joinMode;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Integer getPublicState() {
        return publicState;
    }

    public void setPublicState(Integer publicState) {
        this.publicState = publicState;
    }

    public Integer getMuteState() {
        return muteState;
    }

    public void setMuteState(Integer muteState) {
        this.muteState = muteState;
    }

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public Integer getPaidState() {
        return paidState;
    }

    public void setPaidState(Integer paidState) {
        this.paidState = paidState;
    }

    public Integer getHiddenState() {
        return hiddenState;
    }

    public void setHiddenState(Integer hiddenState) {
        this.hiddenState = hiddenState;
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

    public Integer getOpenState() {
        return openState;
    }

    public void setOpenState(Integer openState) {
        this.openState = openState;
    }

    public Integer getTopState() {
        return topState;
    }

    public void setTopState(Integer topState) {
        this.topState = topState;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public Integer getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(Integer verifyState) {
        this.verifyState = verifyState;
    }

    public Integer getClosedState() {
        return closedState;
    }

    public void setClosedState(Integer closedState) {
        this.closedState = closedState;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Integer getIsMN() {
        return isMN;
    }

    public void setIsMN(Integer isMN) {
        this.isMN = isMN;
    }

    public Integer getIsStuNew() {
        return isStuNew;
    }

    public void setIsStuNew(Integer isStuNew) {
        this.isStuNew = isStuNew;
    }

    public String getVType() {
        return vType;
    }

    public void setVType(String vType) {
        this.vType = vType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    public String getEduYear() {
        return eduYear;
    }

    public void setEduYear(String eduYear) {
        this.eduYear = eduYear;
    }

    public String getCampusNo() {
        return campusNo;
    }

    public void setCampusNo(String campusNo) {
        this.campusNo = campusNo;
    }

    public String getCampusCode() {
        return campusCode;
    }

    public void setCampusCode(String campusCode) {
        this.campusCode = campusCode;
    }

    /** The nested groups of the reply ("groups"), as the app-group list reads them too. */
    public List<GroupInfo> getSubGroups() {
        // Returns the field itself, the same list getGroups returns, so changes made through
        // either show in both.
        return groups;
    }

    public void setSubGroups(List<GroupInfo> subGroups) {
        // Replaces the list that getGroups and getSubGroups return; passing null leaves both
        // returning null.
        this.groups = subGroups;
    }
}
