/*
 * Holds one app entry's fields: a few public fields, private fields exposed through getters, and a
 * later block of private fields with both getters and setters. It extends BaseData and declares no
 * parcel code of its own, so parceling an instance goes through BaseData's writeToParcel, which
 * writes only status. No method computes or checks anything; every getter returns its field as
 * stored.
 */
package cn.soldalix.groups.logic.transport.data;

public class AppInfo extends BaseData{

    /**
     * Kept as a String, not a number or boolean, so callers compare its text.
     */
    public String isShowInAbout;  //是否在我的放置二维码  1是
    public String remark;
    public String type;
    /**
     * Public with no accessor; it is read or set directly on the field.
     */
    public Integer localFileId;

    /**
     * From here down to pressLogo, outside code can read these fields through getters, but only
     * name can be changed, via setName.
     */
    private Long id;
    private String name;
    private String title;

    private String description;
    private String url;
    private String logo;
    private String queryUrl;
    private String info;
    private String reportUrl;
    private String schoolId;
    /**
     * Integer and Long fields are null when never set; unboxing them to int or long throws
     * NullPointerException, so callers check for null first.
     */
    private Integer sort;
    private Long parentId;
    private Integer isOpen;
    private String avatar;
    private String createTime;
    private String modifyTime;
    private String userId;
    private String appCategoryName;//类别名
    /**
     * A distinct field from categorySort below, each with its own getter.
     */
    private Integer appcategorysort;
    /**
     * Raw string stored as given; this class does not parse it.
     */
    private String appJson;
    private Integer isForward;
    private String  centerLogo;//正方形使用logo
    private String  centerBottomLogo;//矩形使用logo
    private String  cardShowLogo;
    private String  cardShowPressLogo ;
    private String  pressLogo ;

    /**
     * The only setter for the first block of private fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAppCategoryName() {
        return appCategoryName;
    }

    public String getAppJson() {
        return appJson;
    }

    public Integer getAppcategorysort() {
        return appcategorysort;
    }

    public String getCardShowLogo() {
        return cardShowLogo;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCardShowPressLogo() {
        return cardShowPressLogo;
    }

    public String getDescription() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    public Integer getIsForward() {
        return isForward;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public String getLogo() {
        return logo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getPressLogo() {
        return pressLogo;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public Integer getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }
    /**
     * Each field from here on has a plain getter and setter pair.
     */
    private String updateTime;
    /**
     * Three separate icon strings, besides the icon field below and the logo fields above.
     */
    private String iconNp;
    private String iconMn;
    private String iconMp;
    private Integer favorite;
    private String categoryName;
    private Integer categorySort;
    private String redirectUrl;
    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String nameJson;
    /**
     * Stored as text, not as a boolean.
     */
    private String hideClient;
    private String icon;
    private String label;
    private String link;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getCategorySort() {
        return categorySort;
    }

    public void setCategorySort(Integer categorySort) {
        this.categorySort = categorySort;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getNameJson() {
        return nameJson;
    }

    public void setNameJson(String nameJson) {
        this.nameJson = nameJson;
    }

    public String getHideClient() {
        return hideClient;
    }

    public void setHideClient(String hideClient) {
        this.hideClient = hideClient;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
