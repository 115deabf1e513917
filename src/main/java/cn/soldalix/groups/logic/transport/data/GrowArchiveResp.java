/*
 * Response model for a growth archive and its history entries; all fields are private with no
 * accessors, and baseInfo and historys hold untyped objects.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GrowArchiveResp extends BaseResponse {

    private GrowArchive growArchives;
    private List<Object> historys;

    public static class GrowArchive {

        private Long id;
        private Integer isEdit;
        private Integer isOpen;
        private String startTime;
        private String endTime;
        private String year;
        private String season;
        private String title;
        private List<Object> baseInfo;
    }
}
