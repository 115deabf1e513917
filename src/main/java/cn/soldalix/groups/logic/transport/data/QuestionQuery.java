/*
 * Only fromUserId and type have setters; the other filters, such as difficulties, range and
 * question types, stay null as far as this class's own code goes.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 试题分类查询
 *
 */
public class QuestionQuery {
    private String fromUserId;
    private Long id;
    private String diffcultys;
    private String range;
    private String questionTypes;
    private Long categoryId;
    private Integer isFirst;
    private String extension;
    private String type;

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
