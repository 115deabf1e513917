/*
 * Holds two separate video entities: message, which is read-only here, and entity, which has a
 * getter and a setter.
 */
package cn.soldalix.groups.logic.transport.data;

public class VideoMessageResp extends BaseResp2 {
    private VideoMediaEntity message;

    public VideoMediaEntity getMessage() {
        return this.message;
    }
    /**
     * The two fields are independent; setting entity leaves message unchanged.
     */
    private VideoMediaEntity entity;

    public VideoMediaEntity getEntity() {
        return entity;
    }

    public void setEntity(VideoMediaEntity entity) {
        this.entity = entity;
    }
}
