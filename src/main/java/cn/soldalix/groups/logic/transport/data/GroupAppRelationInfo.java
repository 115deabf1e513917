/*
 * Holds one app entry linked to a group: identity, display name, logo variants, type,
 * recommendation and sort values, timestamps as text, several integer flags, and a second set of
 * app ID, parameter, icon, extra, ad and favorite fields. Each accessor only reads or writes its
 * own field, with no checks or derived values.
 */
package cn.soldalix.groups.logic.transport.data;

public class GroupAppRelationInfo extends BaseData {
    /**
     * Fields with only a getter, such as name, logo and the time strings, are never assigned by
     * code in this document and keep null until filled from outside these methods.
     */
    private Long id;
    private String groupId;
    private String name;
    private String logo;
    private String pressLogo;
    private String cardShowLogo;
    private String cardShowPressLogo;
    private String type;
    private String recommend;
    /**
     * Boxed Integer: null when unset, and comparing two values with == compares references, which
     * matches only inside Java's small-integer cache.
     */
    private Integer sort;
    private String modifyTime;
    private String createTime;
    private String hideClient;
    /**
     * Public and without accessors, unlike its neighbours, so it is read and written directly.
     */
    public Integer count;
    private Integer isAdmin;
    private Integer isShowShade;
    private Integer displayMode;

    public void setId(Long id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCardShowLogo() {
        return cardShowLogo;
    }

    public String getCardShowPressLogo() {
        return cardShowPressLogo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getDisplayMode() {
        return displayMode;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHideClient() {
        return hideClient;
    }

    public Integer getIsAdmin() {
        return isAdmin;
    }

    public Integer getIsShowShade() {
        return isShowShade;
    }

    public String getLogo() {
        return logo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getPressLogo() {
        return pressLogo;
    }

    public String getRecommend() {
        return recommend;
    }

    public Integer getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
    /**
     * These fields all have getter and setter pairs, so they can be changed after creation, unlike
     * most of the fields above.
     */
    private String appId;
    private String params;
    private String iconNp;
    private String iconMn;
    private String iconMp;
    private String extra;
    private Integer adFlag;
    private Integer favorite;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getIconNp() {
        return iconNp;
    }

    public void setIconNp(String iconNp) {
        this.iconNp = iconNp;
    }

    public String getIconMn() {
        return iconMn;
    }

    public void setIconMn(String iconMn) {
        this.iconMn = iconMn;
    }

    public String getIconMp() {
        return iconMp;
    }

    public void setIconMp(String iconMp) {
        this.iconMp = iconMp;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(Integer adFlag) {
        this.adFlag = adFlag;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }
}
