/*
 * Holds one contact with its identity, organisation and ways to reach the person, and converts it
 * to and from JSON. parse returns null when Gson throws and toJson returns an empty string in the
 * same case, each after printing the stack trace, so neither passes the exception on. Only weixin
 * is public; the other fields are private, and not every one has both a getter and a setter.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * <p>联系人信息</p>
 * <p/>
 *
 */
@SuppressWarnings("unused")
public class ContactInfo {

    /**
     * Boxed ids, so a contact without them keeps null rather than 0.
     */
    private Long id;
    private String name;
    private String avatar;
    private Long clientId;
    private String status;
    private Long agentId;
    private String agentName;

    public String weixin;

    /**
     * mobile and phone are stored apart; setting one leaves the other as it was.
     */
    private String mobile;
    private String phone;// 手机或短号
    private String email;
    private String job;
    private String description;
    private String address;
    private String clientName;

    /**
     * Builds a new instance from the JSON and returns null when Gson throws, after printing the
     * stack trace.
     */
    public static ContactInfo parse(String json) {
        ContactInfo res = null;
        try {
            res = JsonUtils.getGson().fromJson(json, ContactInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getId() {
        return id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String toJson() {
        // Starts as the empty string, so a failed serialization still returns a non-null value and
        // callers can't tell failure apart by null.
        String res = "";
        try {
            res = JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 用户邮箱地址
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 设置用户职位
     */
    public void setJob(String job) {
        this.job = job;
    }

    /**
     * 用户邮箱地址
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置用户姓名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 用户职位
     */
    public String getJob() {
        return job;
    }

    /**
     * 用户状态
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * agentName and agentId are set separately; nothing here keeps them consistent.
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * 用户姓名
     */
    public String getName() {
        return name;
    }
}
