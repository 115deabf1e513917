/*
 * Query for a topic within a group, filled through setters; page is boxed, so an unset page stays
 * null rather than 0.
 */
package cn.soldalix.groups.logic.transport.data;

public class TopicQuery {
    private String groupId;
    private String topic;
    private Integer page;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
