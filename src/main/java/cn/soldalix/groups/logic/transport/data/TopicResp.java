/*
 * Response carrying a list of topics, each a one-field holder of its topic text, read and written
 * through plain accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TopicResp extends BaseResponse {
    private List<TopicResp.Topic> taggings;

    public List<TopicResp.Topic> getTaggings() {
        return taggings;
    }

    public void setTaggings(List<TopicResp.Topic> taggings) {
        this.taggings = taggings;
    }

    public static class Topic {
        private String topic;

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }
}
