package cn.soldalix.groups.logic.model;

import java.util.List;

/**
 * Where an in-app navigation (a banner's) leads: the app's type code and its name.
 */
public class NavigationInfo {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
