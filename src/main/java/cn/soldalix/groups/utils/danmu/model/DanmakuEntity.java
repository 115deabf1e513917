package cn.soldalix.groups.utils.danmu.model;

/**
 * One comment shown over a live video: its kind, text and sender.
 */
public class DanmakuEntity {
    private int type;
    private String content;
    private String userName;
    private String userId;

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
