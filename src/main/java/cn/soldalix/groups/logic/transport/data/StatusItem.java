package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class StatusItem {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
