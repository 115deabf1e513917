/*
 * Plain record of an app entry: public string fields plus one embedded Message, all filled and
 * read directly with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

public class AppInfo2 {
    public String id;
    public String name;
    public String type;
    public String version;
    public String logo;
    public String title;
    public String createTime;
    public String userId;
    public String groupId;
    public String status;
    public String originalId;
    public Message message;
    public String appType;
}
