/*
 * Models a list of cover entries. Each entry has a time window (beginTime, endTime, duration), a
 * file id, a URL, a status and display flags, all as strings except the Long id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CoverList extends BaseResponse{
    private List<CoverItem> covers;

    public List<CoverItem> getCovers() {
        return covers;
    }

    /**
     * Non-static inner class; isPravate, jumptype and description have no getters here.
     */
    public class CoverItem {
        private String beginTime;
        private String duration;
        private String endTime;
        private String fileId;
        private Long id;
        private String isPravate;
        private String jumptype;
        private String status;
        private String url;
        private String description;

        public String getBeginTime() {
            return beginTime;
        }

        public String getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getFileId() {
            return fileId;
        }

        public Long getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
