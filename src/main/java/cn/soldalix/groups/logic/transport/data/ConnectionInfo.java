/*
 * Describes a server address sent by the server: ip, port, a type and a list of related users.
 * parse turns JSON into an instance and gives null when Gson throws, after printing the stack
 * trace.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * Server返回的服务器地址信息
 */
public class ConnectionInfo {
    private String ip;
    private int  port;
    private String type;
    /**
     * Starts null, so getRelations returns null rather than an empty list when the JSON has no
     * relations.
     */
    private List<Relation> relations = null;
    private String groupId;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public String getType() {
        return type;
    }

    public static ConnectionInfo parse(String s) {
        ConnectionInfo res = null;
        try {
            res = JsonUtils.getGson().fromJson(s, ConnectionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

   public class Relation {
        private Long userId;
        private String name;

       public Long getUserId() {
           return userId;
       }
   }
}
