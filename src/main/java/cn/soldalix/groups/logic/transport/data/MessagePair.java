/*
 * Pairs a message with a second Message named person and serializes both through toJsonString
 * using the shared Gson. The fields are set-only, and a Gson failure prints the stack trace and
 * yields null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class MessagePair {
    private Message message;
    public void setMessage(Message message) {
        this.message = message;
    }
    private Message person;
    public void setPerson(Message person) {
        this.person = person;
    }

    public String toJsonString() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
}
