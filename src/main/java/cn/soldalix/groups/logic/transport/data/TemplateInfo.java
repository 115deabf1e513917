/*
 * Holds six public string fields and no methods, and any of them may be null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TemplateInfo {
    public String type;
    public String appType;
    public String groupId;
    public String userId;
    public String originalId;
    public String status;
}
