/*
 * Represents one behaviour record that callers fill in with setters and send as JSON through the
 * shared Gson. content, time and type can also be read back.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 行为情况记录JSON结构
 */
public class BehaviorRecord {

    //消息属性
    private String behaviorType;
    private String content;
    private Long userId;
    private String sdate;

    public void setBehaviorType(String behaviorType) {
        this.behaviorType = behaviorType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * 生成JSON字符串
     */
    public String toJson() {
        // Gson writes every field, including time and type declared further down, as keys named
        // after the fields.
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Returned after any serialisation failure. The stack trace is printed but nothing is
            // rethrown.
            return null;
        }
    }

    public String getContent() {
        return content;
    }
    /**
     * Declared after the methods but serialised like the fields above.
     */
    private String time;
    private String type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
