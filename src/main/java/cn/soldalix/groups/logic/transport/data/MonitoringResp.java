/*
 * Carries a camera list response: named groups of cameras plus a video url. CameraGroupInfo pairs
 * a name with its CameraInfo list. CameraChildInfoSection wraps either a CameraInfo or a header
 * string as a section entry for the library's sectioned list adapter. This lets one flat list mix
 * group headers with camera rows.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public class MonitoringResp extends BaseResponse {
    private List<MonitoringResp.CameraGroupInfo> groups;
    private String videoUrl;

    public List<MonitoringResp.CameraGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<MonitoringResp.CameraGroupInfo> groups) {
        this.groups = groups;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Use the two-argument constructor for a header row, passing true and the header text, and the
     * one-argument constructor for a camera row.
     */
    public static class CameraChildInfoSection extends SectionEntity<CameraInfo> {

        public CameraChildInfoSection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public CameraChildInfoSection(CameraInfo cameraInfo) {
            super(cameraInfo);
        }
    }

    /**
     * One named group of cameras. Its cameras list is null when the reply leaves it out.
     */
    public static class CameraGroupInfo {
        private String name;
        private List<MonitoringResp.CameraInfo> cameras;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<MonitoringResp.CameraInfo> getCameras() {
            return cameras;
        }

        public void setCameras(List<MonitoringResp.CameraInfo> cameras) {
            this.cameras = cameras;
        }
    }

    public static class CameraInfo {
        private String imageUrl;
        private String name;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        /**
         * id is a boxed Long, so it is null, not 0, when the reply omits it.
         */
        private Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
