/*
 * Describes one message recipient and converts lists of recipients to and from JSON with the
 * shared Gson. SendMessage wraps target lists together with a send time. setUserTypeFromCode turns
 * numeric type codes into userType names. The static list helpers pass a TypeToken so that Gson
 * keeps the element type of the list.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 公共的目标用户对象
 */
public class GroupTarget {
    /**
     * Gson skips static fields by default, so TAG never appears in the JSON.
     */
    private static final String TAG = "GroupData";
    /**
     * 目标用户id
     */
    private Long id;
    /**
     * 目标用户显示
     */
    private String name;

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 用户 id 或 群组 id
     */
    private String groupId;
    /**
     * 类型 方式 , 用户 列表 选择时 使用 group school class user 系统角色
     */
    private String type;
    /**
     * 用户类型:group/class/school/user role
     */
    private String userType;
    /**
     * 用户id，当用户类型是用户角色的时候用于传递人的id
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    /**
     * Maps codes to names: "1" gives group, "2" gives class and "5" gives school. Any other code,
     * for example "4", is stored unchanged, and null stays null because equals is called on the
     * literal.
     */
    public void setUserTypeFromCode(String code) {
        if("1".equals(code)) {
            userType = "group";
        } else if("2".equals(code)) {
            userType = "class";
        } else if("5".equals(code)){
            userType = "school";
        } else {
            userType = code;
        }
    }

    /**
     * sendTarget and targets are separate lists under separate keys; toJsonString and toJson
     * produce identical output.
     */
    public static class SendMessage {
        /**
         * 发送给成员的信息
         */
        private List<GroupTarget> sendTarget;
        /**
         * 提醒时间（格式：时间戳）
         */
        private String sendTime;

        public List<GroupTarget> getSendTarget() {
            return sendTarget;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String toJsonString() {
            return JsonUtils.getGson().toJson(this);
        }

        public void setSendTarget(List<GroupTarget> sendTarget) {
            this.sendTarget = sendTarget;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }
        private List<GroupTarget> targets;

        public List<GroupTarget> getTargets() {
            return targets;
        }

        public void setTargets(List<GroupTarget> targets) {
            this.targets = targets;
        }
    

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    /**
     * A null list gives "[]" rather than "null", so the receiver always gets an array. The
     * anonymous TypeToken subclass captures List<GroupTarget> for Gson.
     */
    public static String toJsonList(List<GroupTarget> list) {
        if (list == null) {
            return "[]";
        }
        return JsonUtils.getGson().toJson(list, new TypeToken<List<GroupTarget>>() { }.getType());
    }
    /**
     * Returns null when str is null or is not a JSON array of targets; the exception is printed,
     * not rethrown.
     */
    public static List<GroupTarget> parseList(String str) {
        try {
            return JsonUtils.getGson().fromJson(str, new TypeToken<List<GroupTarget>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Behaves exactly like parseList.
     */
    public static List<GroupTarget> fromJsonList(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, new com.google.gson.reflect.TypeToken<List<GroupTarget>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
