package cn.soldalix.groups.logic.content.entity;

/**
 * One banner of a group's card header: what it is (id, type), and where a tap leads, either a web
 * page (url) or an in-app navigation (navigation).
 */
public class BannerRecord {
    private String id;
    private String type;
    private String url;
    private String navigation;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
