/*
 * Wraps the group-related payloads one server response can carry as Gson-filled fields behind
 * getters and setters. These include groups, classes, member relations, app links, metadata and
 * schools. Each payload has its own JSON key, so a caller reads the getter matching the key the
 * endpoint fills and must expect the others to be null. parseJson and toJsonString convert a whole
 * response through JsonUtils, and parse failures are logged through FileLogger and return null.
 * PesSchool is a school entry that works as a preference item and travels between Android
 * components as a Parcelable.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.ui.base.PreferenceItem;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 组信息
 */
public class GroupResp extends BaseResp2 {

    /**
     * Log tag passed to FileLogger when parseJson fails.
     */
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "GroupResp";

    private List<GroupInfo> groups;
    /**
     * campuses and grades hold nested GroupResp objects, so one response can carry a tree of
     * sub-responses. toString and toJsonString walk through that tree.
     */
    public List<GroupResp> campuses;
    public List<GroupResp> grades;
    public List<GroupInfo> classes;
    private GroupInfo group;
    public List<GroupInfo> places;
    private List<GroupRelationInfo> relations;
    private List<GroupAppRelationInfo> appRelations;
    private List<AppInfo> apps;
    private List<AppInfo> appManagers;

    /**
     * datas and the public data field further down are separate JSON keys. getDatas reads only
     * datas, and data has no getter.
     */
    private List<GroupInfo> datas;
    private List<GroupRelationInfo> userInfos;
    private Integer isAdmin;

    private List<MetaData> metaDatas;
    private List<MetaData> rows;

    private List<GroupRelationInfo> childs;
    public List<PesSchool> schools;

    /**
     * updateFlag, hasNextPage, currentPage and the other Integer counters stay null when their key
     * is absent, so callers must null-check them before unboxing.
     */
    private Integer updateFlag;

    private GroupRelationInfo relation;
    private SchoolInfo school;
    public GroupRelationInfo person;
    public List<GroupRelationInfo> persons;

    private Long ts;
    private List<GroupInfo> schoolGroups;
    private List<GroupInfo> treeGroups;

    public List<GroupInfo> data;
    private String extension;
    private Integer hasNextPage;
    private Integer currentPage;
    private Integer graduatedCount;
    public List<GroupRelationInfo> depotManages;
    public Boolean hasAuth;
    private String appUrl;
    private Integer unCertifiedCount;
    private List<GroupRelationInfo> groupUsers;

    public String name;

    private CourseListResp.CourseInfo course;

    /**
     * No-argument constructor that Gson can use to create an instance before filling its fields by
     * reflection.
     */
    public GroupResp() {
    }

    public void setSchool(SchoolInfo school) {
        this.school = school;
    }

    public List<GroupAppRelationInfo> getAppRelations() {
        return appRelations;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }

    public List<GroupRelationInfo> getChilds() {
        return childs;
    }

    public List<GroupInfo> getClasses() {
        return classes;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<GroupInfo> getDatas() {
        return datas;
    }

    public String getExtension() {
        return extension;
    }

    public Integer getGraduatedCount() {
        return graduatedCount;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public List<GroupRelationInfo> getGroupUsers() {
        return groupUsers;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getUpdateFlag() {
        return updateFlag;
    }

    public List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public GroupRelationInfo getRelation() {
        return relation;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public List<MetaData> getRows() {
        return rows;
    }

    public SchoolInfo getSchool() {
        return school;
    }

    @Override
    public String toString() {
        // Prints a subset of fields. datas, rows, school, schools, person, persons, data,
        // treeGroups and the lists declared after PesSchool do not appear.
        return "GroupResp{" +
                "ts=" + ts +
                ", group=" + group +
                ", groups=" + groups +
                ", campuses=" + campuses +
                ", grades=" + grades +
                ", classes=" + classes +
                ", places=" + places +
                ", relations=" + relations +
                ", appRelations=" + appRelations +
                ", metaDatas=" + metaDatas +
                ", apps=" + apps +
                ", appManagers=" + appManagers +
                ", updateFlag=" + updateFlag +
                ", relation=" + relation +
                ", schoolGroups=" + schoolGroups +
                ", extension='" + extension + '\'' +
                ", isAdmin=" + isAdmin +
                ", userInfos=" + userInfos +
                ", groupUsers=" + groupUsers +
                ", name='" + name + '\'' +
                ", childs=" + childs +
                ", graduatedCount=" + graduatedCount +
                ", unCertifiedCount=" + unCertifiedCount +
                ", course=" + course +
                ", hasNextPage=" + hasNextPage +
                ", currentPage=" + currentPage +
                ", hasAuth=" + hasAuth +
                '}';
    }

    public List<GroupInfo> getSchoolGroups() {
        return schoolGroups;
    }

    public List<GroupInfo> getTreeGroups() {
        return treeGroups;
    }

    public Long getTs() {
        return ts;
    }

    public Integer getUnCertifiedCount() {
        return unCertifiedCount;
    }

    /**
     * Serializes the whole response, nested GroupResp lists included, through the Gson from
     * JsonUtils.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Any exception is logged through FileLogger under TAG and the method returns null.
     * GroupRelationInfo.parseJson, by contrast, only prints the stack trace.
     */
    public static GroupResp parseJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GroupResp.class);
        } catch (Exception e) {
            FileLogger.errorWithThrowable(TAG, "fromJson error", e);
        }
        return null;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setAppRelations(List<GroupAppRelationInfo> appRelations) {
        this.appRelations = appRelations;
    }

    public List<AppInfo> getAppManagers() {
        return appManagers;
    }

    public void setRelation(GroupRelationInfo relation) {
        this.relation = relation;
    }

    /**
     * School entry shown as a PreferenceItem keyed by its name. Its only constructor reads from a
     * Parcel.
     */
    public static class PesSchool extends PreferenceItem implements Parcelable {

        public Long id;
        public String name;
        public String groupId;
        public String type;
        public String fullName;
        public String cityName;
        public String areaName;
        public String schoolType;
        public String openType;
        public Long areaId;
        public Integer currentPage;
        public Integer hasNextPage;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every later value. fullName, cityName, areaName and openType are not
         * parceled, so a copy rebuilt here has them null and getAreaName returns null.
         */
        protected PesSchool(Parcel in) {
            // readValue with a class loader restores a written null as null, which a plain
            // readLong could not do for the boxed id.
            id = (Long) in.readValue(Long.class.getClassLoader());
            name = in.readString();
            groupId = in.readString();
            type = in.readString();
            schoolType = in.readString();
            areaId = (Long) in.readValue(Long.class.getClassLoader());
            currentPage = (Integer) in.readValue(Integer.class.getClassLoader());
            hasNextPage = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        /**
         * Android looks up this static CREATOR to rebuild PesSchool objects and arrays from a
         * Parcel.
         */
        public static final Creator<PesSchool> CREATOR = new Creator<PesSchool>() {
            @Override
            public PesSchool createFromParcel(Parcel in) {
                return new PesSchool(in);
            }

            @Override
            public PesSchool[] newArray(int size) {
                return new PesSchool[size];
            }
        };

        public Long getSchoolId() {
            return id;
        }

        public String getAreaName() {
            return areaName;
        }

        @Override
        public String getKey() {
            // Passes name through StringUtils.nullToEmpty, so a null name does not become a null
            // key.
            return StringUtils.nullToEmpty(name);
        }

        @Override
        public String getValue() {
            // Returns null for every PesSchool.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue keeps nulls for the boxed Long and Integer fields, matching the readValue
            // calls in the Parcel constructor.
            dest.writeValue(id);
            dest.writeString(name);
            dest.writeString(groupId);
            dest.writeString(type);
            dest.writeString(schoolType);
            dest.writeValue(areaId);
            dest.writeValue(currentPage);
            dest.writeValue(hasNextPage);
        }
    }
    /**
     * metaData, metaDataList, forbidMetaDatas and the earlier metaDatas and rows are separate
     * MetaData lists under different JSON keys. Each getter returns only its own list.
     */
    private List<MetaData> metaData;
    private String forceClear;
    private List<GroupAppRelationInfo> groupApps;
    private List<MetaData> forbidMetaDatas;
    private List<GroupInfo> memberGroups;
    private List<GroupInfo> classGroups;
    /**
     * relationInfos, groupRelationInfos and members, like relations, userInfos, childs,
     * groupUsers, persons and depotManages, each hold a GroupRelationInfo list under its own key.
     */
    private List<GroupRelationInfo> relationInfos;
    private List<MetaData> metaDataList;
    private String updateTime;
    private List<GroupRelationInfo> groupRelationInfos;
    private List<GroupRelationInfo> members;
    private List<GroupInfo> groupList;
    private GroupInfo groupInfo;

    public List<MetaData> getMetaData() {
        return metaData;
    }

    public void setMetaData(List<MetaData> metaData) {
        this.metaData = metaData;
    }

    public String getForceClear() {
        return forceClear;
    }

    public void setForceClear(String forceClear) {
        this.forceClear = forceClear;
    }

    public List<GroupAppRelationInfo> getGroupApps() {
        return groupApps;
    }

    public void setGroupApps(List<GroupAppRelationInfo> groupApps) {
        this.groupApps = groupApps;
    }

    public List<MetaData> getForbidMetaDatas() {
        return forbidMetaDatas;
    }

    public void setForbidMetaDatas(List<MetaData> forbidMetaDatas) {
        this.forbidMetaDatas = forbidMetaDatas;
    }

    public List<GroupInfo> getMemberGroups() {
        return memberGroups;
    }

    public void setMemberGroups(List<GroupInfo> memberGroups) {
        this.memberGroups = memberGroups;
    }

    public List<GroupInfo> getClassGroups() {
        return classGroups;
    }

    public void setClassGroups(List<GroupInfo> classGroups) {
        this.classGroups = classGroups;
    }

    public List<GroupRelationInfo> getRelationInfos() {
        return relationInfos;
    }

    public void setRelationInfos(List<GroupRelationInfo> relationInfos) {
        this.relationInfos = relationInfos;
    }

    public List<MetaData> getMetaDataList() {
        return metaDataList;
    }

    public void setMetaDataList(List<MetaData> metaDataList) {
        this.metaDataList = metaDataList;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<GroupRelationInfo> getGroupRelationInfos() {
        return groupRelationInfos;
    }

    public void setGroupRelationInfos(List<GroupRelationInfo> groupRelationInfos) {
        this.groupRelationInfos = groupRelationInfos;
    }

    public List<GroupRelationInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupRelationInfo> members) {
        this.members = members;
    }

    public List<GroupInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupInfo> groupList) {
        this.groupList = groupList;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }
}
