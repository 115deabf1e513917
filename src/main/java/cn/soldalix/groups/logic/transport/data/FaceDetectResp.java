/*
 * Response model for face detection results: a list of detections, each with user and school
 * details and a nested list of face records. All fields are public with no accessors, and the
 * Integer status and Long ids stay null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FaceDetectResp extends BaseResponse {

    public List<FaceDetectItem> detects;

    /**
     * userId here is a Long, while FaceInfo.userId is a String.
     */
    public static class FaceDetectItem
    {
        public String engine;
        public String faceToken;
        public String imageType;
        public String livenessControl;
        public String face;
        public String groupName;
        public String schoolName;
        public String faceCode;
        public Long userId;
        public String name;
        public String avatar;
        public Long schoolId;
        public String groupId;
        public String userType;

        public List<FaceInfo> faces;
    }

    public static class FaceInfo
    {
        public String faceCode;
        public String engine;
        public String faceToken;
        public Long schoolId;
        public Long id;
        public String schoolName;
        public String userId;
        public String face;
        public String modifyTime;
        public String createTime;
        public Integer status;
    }

}
