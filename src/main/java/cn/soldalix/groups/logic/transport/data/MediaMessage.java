/*
 * Response holding media items, each with a remark, a server file id, a message id and a local id;
 * localFileId is a primitive int and reads 0 when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * <p>
 *     从网络下载多媒体资源的响应实体
 * </p>
 */
public class MediaMessage extends BaseResponse {
    public List<MediaItem> medias;

    public static class MediaItem {
        public String remark;
        public String fileId;
        public Long msgId;
        /**
         * 绑定本地id
         */
        public int localFileId;
    }

}
