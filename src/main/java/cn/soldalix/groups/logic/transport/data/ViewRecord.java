package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ViewRecord {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
