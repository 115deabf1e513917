/*
 * Query for a page of participants: an id and type to search in, an optional keyword and a page
 * number. page is a primitive int, so it starts at 0 unless set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ParticipantQuery {
    private String id;
    private String type;
    private String keyword;
    private int page;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
