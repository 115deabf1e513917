/*
 * Public-field holder for a message template: its title, logo, wrapped Message, and its owning ids
 * and type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MessageTemplate {
    public String title;
    public String logo;
    public Message message;
    public String id;
    public String groupId;
    public String appType;
    public String userId;
    public String type;
    public String version;
}
