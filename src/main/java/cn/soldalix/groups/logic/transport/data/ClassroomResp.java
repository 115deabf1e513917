/*
 * Response whose classroom part carries a message id and a map from string keys to integer values.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.Map;

public class ClassroomResp extends BaseResp2 {
    public ClassroomInfo classroom;

    public static class ClassroomInfo {
        public String msgId;
        public Map<String, Integer> teamMap;
    }
}
