/*
 * Plain link record with public fields for type, name, url, value and userId.
 */
package cn.soldalix.groups.logic.transport.data;

public class LinkInfo {
    public Long type;
    public String name;
    public String url;
    public String value;
    public Long userId;
}
