/*
 * Query holder with setters only, for message id, name, type and page; currentPage is a primitive
 * that stays 0 until set.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageQuery {
    String msgId;
    String name;
    int currentPage;
    String type;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
