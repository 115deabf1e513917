/*
 * Admission notice record with title, logo, cover, background, content and base data, start, end
 * and publish times, a total year, school and message ids, and the target group ids. Some fields
 * have only setters, some only getters, and some both. Times are plain strings, so nothing here
 * parses them or checks that start comes before end.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import java.util.List;

public class AdmissionNotice {
    /**
     * setGroupIds stores the caller's list reference itself, so later changes to that list show up
     * here.
     */
    private List<String> groupIds;
    private String baseData;
    private String cover;
    private String createTime;
    private String endTime;
    private Long id;
    private String logo;
    private String modifyTime;
    private String publishTime;
    private Long schoolId;
    private String startTime;
    private String title;
    /**
     * Boxed Integer, null rather than 0 when absent.
     */
    private Integer totalUser;
    private String totalYear;
    /**
     * Boxed Long, so it stays null when no message id is present.
     */
    private Long msgId;

    private String background;
    private String content;

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public String getBaseData() {
        return baseData;
    }

    public String getContent() {
        return content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalYear(String totalYear) {
        this.totalYear = totalYear;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBaseData(String baseData) {
        this.baseData = baseData;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLogo() {
        return logo;
    }

    public String getStartTime() {
        return startTime;
    }


    public String getTitle() {
        return title;
    }

    public String getTotalYear() {
        return totalYear;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }
}
