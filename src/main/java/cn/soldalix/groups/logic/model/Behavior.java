/*
 * Holds one behavior's name, set and read through a plain getter and setter.
 */
package cn.soldalix.groups.logic.model;

import java.util.List;

public class Behavior {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
