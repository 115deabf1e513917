package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseMessageEntity extends Message {
    public int itemType;
    public int orgPos;

}
