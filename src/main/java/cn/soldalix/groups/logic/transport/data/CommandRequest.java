/*
 * Builds a command message from an integer cmd plus a StreamInfo payload, serialized with the
 * shared Gson instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CommandRequest {
    public int cmd;
    public StreamInfo data;

    public static class StreamInfo {
        /**
         * Fields are boxed, so any that are left unset stay null rather than becoming zero.
         */
        public Integer model;
        public Integer value;
        public String local_stream_url;
        public Long record_id;
        public String local_file_url;
        public Long place_id;
        public String quality;
        public Integer stream_index;
        public String push_stream_url;
        public List<String> stream_url_list;
    }

    public CommandRequest(int cmd) {
        this.cmd = cmd;
        // Allocating data here lets callers set payload fields right after create without a null
        // check.
        this.data = new StreamInfo();
    }

    public static CommandRequest create(int cmd) {
        return new CommandRequest(cmd);
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
