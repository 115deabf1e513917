/*
 * A Message that also carries the options of a message list query: a time, a key name, a param
 * key, a keyword, a direction, a filter type and filter group ids, all strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Extending Message puts every Message field next to these options in one object.
 */
public class GetMessageListOptions extends Message {
    /**
     * Each option is a plain string, left null until set, and none is parsed or checked here.
     */
    private String time;
    private String keyName;
    private String paramKey;
    private String keyword;
    private String direction;
    private String filterType;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getTime() {
        return time;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
    private String filterGroupIds;

    public String getFilterGroupIds() {
        return filterGroupIds;
    }

    public void setFilterGroupIds(String filterGroupIds) {
        this.filterGroupIds = filterGroupIds;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
