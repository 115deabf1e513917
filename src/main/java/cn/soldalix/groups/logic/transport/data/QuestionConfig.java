package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class QuestionConfig {
    private String defaultType;

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }
}
