package cn.soldalix.groups.logic.transport.data;

/**
 * Wraps a single video message; null when the payload omits it.
 */
public class VideoMessageResp extends BaseResp2 {
    private VideoMediaEntity message;

    public VideoMediaEntity getMessage() {
        return this.message;
    }
    private String entity;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
