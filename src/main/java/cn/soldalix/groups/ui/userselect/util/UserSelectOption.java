/*
 * Carries the settings for the user-picker screens from the caller to the screen. Callers build it
 * with Builder, and newIntent puts it into an intent under "option" as a Parcelable. The screen
 * side rebuilds it through CREATOR and the parcel constructor, which has to read fields in exactly
 * the order writeToParcel writes them. Builder keeps one option instance and build() returns that
 * same instance, so setter calls made after build() still change it.
 */
package cn.soldalix.groups.ui.userselect.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Unless changed, showSearch, showHeader, showFooter and enableSelect start true, selectMode
 * starts at -1, and typeFilters starts as an empty list. No Builder method sets selectMode,
 * filterJson, parentId, showSearch, showScore or customTitle, so those change only by writing the
 * public fields or by reading a parcel.
 */
public class UserSelectOption implements Parcelable {
    /** 标题 */
    public String title;

    /** 群组id */
    public String targetId;

    /** 群组名称 */
    public String targetName;

    /** 群组编号 */
    public String targetNumber;

    /** 群组类型 */
    public String targetType;

    /** 用户父id */
    public String parentId;

    /** 关键字 */
    public String keyword;

    /** 用户类型 */
    public String userType;

    /** 用户id */
    public String userId;

    /** 单选还是多选模式 */
    public boolean singleSelect;

    /** 是否可以选择全部(多选中) */
    public boolean selectAll;

    /** 是否显示选项卡 */
    public boolean showTabs;

    /** 是否显示搜索框 */
    public boolean showSearch = true;

    /** 是否显示标题栏 */
    public boolean showHeader = true;

    /** 是否显示底部 */
    public boolean showFooter = true;

    /** 是否可以选择 */
    public boolean enableSelect = true;

    /** 是否可以勾选 */
    public boolean enableCheck;

    /** 选择时的模式 */
    public int selectMode = -1;

    /** 过滤的关联关系 */
    public String filterJson;

    /** 是否显示评分 */
    public boolean showScore;

    /** 列表自带的多选 */
    public boolean multiSelect;

    /** 页面自定义标题 */
    public boolean customTitle;

    /** 消息id */
    public String msgId;

    /** 分类筛选 */
    public ArrayList<String> typeFilters = new ArrayList<String>(4);

    /**
     * Parses filterJson again on each call and returns a new list each time. It returns null when
     * filterJson is null or empty.
     */
    public List<GroupRelationInfo> getFilterList() {
        return StringUtils.isNotEmpty(filterJson) ? Utility.fromJsonList(filterJson, GroupRelationInfo.class) : null;
    }

    /**
     * Private, so instances come only from Builder or from a parcel.
     */
    private UserSelectOption() {
    }

    /**
     * Parcelable by writing the wrapped option as one nested parcelable.
     */
    public static class Builder implements Parcelable {
        UserSelectOption option;

        private Builder() {
            option = new UserSelectOption();
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Returns the Builder's own instance, not a copy.
         */
        public UserSelectOption build() {
            return this.option;
        }

        public Builder setSingleSelectWithTitle(boolean singleSelect, String title) {
            this.option.singleSelect = singleSelect;
            setTitle(title);
            return this;
        }

        public Builder setSelectAll(boolean selectAll) {
            this.option.selectAll = selectAll;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.option.keyword = keyword;
            return this;
        }

        public Builder setTitle(String title) {
            this.option.title = title;
            return this;
        }

        public Builder setEnableSelect(boolean enableSelect) {
            this.option.enableSelect = enableSelect;
            return this;
        }

        public Builder setShowHeader(boolean showHeader) {
            this.option.showHeader = showHeader;
            return this;
        }

        public Builder setShowFooter(boolean showFooter) {
            this.option.showFooter = showFooter;
            return this;
        }

        /**
         * Each call adds one more entry, so calling the same method twice leaves a duplicate in
         * typeFilters.
         */
        public Builder addGroupTypeFilter() {
            this.option.typeFilters.add("2");
            return this;
        }


        public Builder addUserTypeFilter() {
            this.option.typeFilters.add("3");
            return this;
        }

        public Builder addRoleTypeFilter() {
            this.option.typeFilters.add("4");
            return this;
        }

        public Builder addSubjectFilter() {
            this.option.typeFilters.add("18");
            return this;
        }

        /**
         * Overwrites userType and userId as well, so order matters. For example, onlyStudents()
         * followed by setTarget(..., "2", id) ends with userType "2", not "1".
         */
        public Builder setTarget(String targetId, String targetName, String targetNumber, String targetType, String userType, String userId) {
            this.option.targetId = targetId;
            this.option.targetName = targetName;
            this.option.targetNumber = targetNumber;
            this.option.targetType = targetType;
            this.option.userType = userType;
            this.option.userId = userId;
            return this;
        }

        /** The group to pick from, and the page's title; the sixth value is the group's name again. */
        public Builder setGroupInfo(String groupNumber, String groupType, String groupName, String groupId, String title,
                                    String subTitle) {
            this.option.targetNumber = groupNumber;
            this.option.targetType = groupType;
            this.option.targetName = groupName;
            this.option.targetId = groupId;
            // subTitle is not written into the option. Returns the result of setTitle, which is
            // this same Builder.
            return setTitle(title);
        }

        /**
         * Same as onlyStudents().
         */
        public Builder selectStudents() {
            return onlyStudents();
        }

        /** No tab of parents. */
        public Builder hideParents() {
            this.option.showTabs = false;
            return this;
        }

        public Builder multiSelect() {
            this.option.multiSelect = true;
            return this;
        }

        /** The message the picked members are picked for. */
        public Builder setMsgId(String msgId) {
            this.option.msgId = msgId;
            return this;
        }

        /** Members of user type "1" only; teachers are "2" (ContentQueries.Member.isTeacher). */
        public Builder onlyStudents() {
            this.option.userType = "1";
            return this;
        }

        /**
         * Same as setSelectAll(true).
         */
        public Builder showAll() {
            return setSelectAll(true);
        }

        /** Each student's parents show on a tab of their own. */
        public Builder showParents() {
            this.option.showTabs = true;
            return this;
        }

        /**
         * Sets both flags in one call.
         */
        public Builder setManageable(boolean enableSelect, boolean enableCheck) {
            this.option.enableSelect = enableSelect;
            this.option.enableCheck = enableCheck;
            return this;
        }

        /**
         * Reads the nested option with this class's loader so CREATOR can be found.
         */
        protected Builder(Parcel in) {
            option = in.readParcelable(UserSelectOption.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(option, flags);
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }



    /**
     * Starts the given fragment class through NormalActivity.createIntent, with the option under
     * "option".
     */
    public static Intent newIntent(Context context, UserSelectOption option, Class clazz) {
        Intent intent = NormalActivity.createIntent(context, clazz);
        intent.putExtra("option", option);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is nine strings, seven boolean bytes, filterJson, enableCheck, selectMode,
        // typeFilters, three boolean bytes, then msgId. Any field added or moved here must be
        // changed the same way in the constructor below, or every later read gets the wrong field.
        dest.writeString(targetId);
        dest.writeString(targetName);
        dest.writeString(targetNumber);
        dest.writeString(targetType);
        dest.writeString(parentId);
        dest.writeString(keyword);
        dest.writeString(title);
        dest.writeString(userType);
        dest.writeString(userId);
        // Booleans are written as 1 for true and 0 for false, and read back as true for any
        // non-zero byte.
        dest.writeByte(singleSelect ? (byte) 1 : 0);
        dest.writeByte(selectAll ? (byte) 1 : 0);
        dest.writeByte(showTabs ? (byte) 1 : 0);
        dest.writeByte(showSearch ? (byte) 1 : 0);
        dest.writeByte(showHeader ? (byte) 1 : 0);
        dest.writeByte(showFooter ? (byte) 1 : 0);
        dest.writeByte(enableSelect ? (byte) 1 : 0);
        dest.writeString(filterJson);
        dest.writeByte(enableCheck ? (byte) 1 : 0);
        dest.writeInt(selectMode);
        dest.writeStringList(typeFilters);
        dest.writeByte(showScore ? (byte) 1 : 0);
        dest.writeByte(multiSelect ? (byte) 1 : 0);
        dest.writeByte(customTitle ? (byte) 1 : 0);
        dest.writeString(msgId);
    }

    /**
     * Reads in the same order as writeToParcel. typeFilters is replaced by the list read from the
     * parcel, not added to the default list.
     */
    protected UserSelectOption(Parcel in) {
        targetId = in.readString();
        targetName = in.readString();
        targetNumber = in.readString();
        targetType = in.readString();
        parentId = in.readString();
        keyword = in.readString();
        title = in.readString();
        userType = in.readString();
        userId = in.readString();
        singleSelect = in.readByte() != 0;
        selectAll = in.readByte() != 0;
        showTabs = in.readByte() != 0;
        showSearch = in.readByte() != 0;
        showHeader = in.readByte() != 0;
        showFooter = in.readByte() != 0;
        enableSelect = in.readByte() != 0;
        filterJson = in.readString();
        enableCheck = in.readByte() != 0;
        selectMode = in.readInt();
        typeFilters = in.createStringArrayList();
        showScore = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        customTitle = in.readByte() != 0;
        msgId = in.readString();
    }

    public static final Creator<UserSelectOption> CREATOR = new Creator<UserSelectOption>() {
        @Override
        public UserSelectOption createFromParcel(Parcel in) {
            return new UserSelectOption(in);
        }

        @Override
        public UserSelectOption[] newArray(int size) {
            return new UserSelectOption[size];
        }
    };
}
