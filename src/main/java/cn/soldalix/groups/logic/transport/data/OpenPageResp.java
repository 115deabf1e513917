/*
 * Describes the launch page: its file, its jump target, how long and how often it shows, and its
 * time window. Gson reads it under the openPage key.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 启动页信息
 */
public class OpenPageResp extends BaseResp2{

    private OpenPage openPage;

    public OpenPage getOpenPage() {
        return openPage;
    }

    public static class OpenPage {

        private Long id;
        private String fileId;
        /**
         * jumpType, showTime and frequency are primitive ints, so missing keys read as 0, not
         * null.
         */
        private int jumpType;
        private String jumpUrl;
        private String jumpMsgId;
        private int showTime;
        private String status;
        /**
         * No getter, so frequency is only kept on the object after parsing.
         */
        private int frequency;
        private String beginTime;
        private String endTime;

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getFileId() {
            return fileId;
        }

        public String getJumpMsgId() {
            return jumpMsgId;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getShowTime() {
            return showTime;
        }
        /**
         * startTime is read from its own key, separate from beginTime, and has a setter.
         */
        private String startTime;
        /**
         * Duration is kept as text. The setter accepts any string.
         */
        private String duration;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
