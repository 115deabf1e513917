/*
 * Preview data for an admission notice: display fields such as title, logo, background and
 * content, Date bounds beside string start and end times, a list of selected category names, and
 * five student detail fields. The constants' values are the names of those five fields. It arrives
 * as the obj of AdmissionNoticePreviewResp, and its setters cover only the display fields, the two
 * dates and the category list.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import java.util.ArrayList;
import java.util.Date;

/**
 * 招生预览数据
 */
public class AdmissionNoticePreview {
    /**
     * Each value equals the name of one student field below, from studentNo to dorm.
     */
    public static final String STUDENT_NO = "studentNo";
    public static final String CLASS_NAME = "className";
    public static final String ID_CARD = "idCard";
    public static final String MOBILE = "mobile";
    public static final String DORM = "dorm";


    private String background;
    private String title;
    private String logo;
    private String content;
    /**
     * Date-typed bounds kept apart from the string startTime and endTime below; the two pairs are
     * set independently and nothing keeps them in step.
     */
    private Date startDate;
    private Date endData;

    /**
     * The getter and setter hand out and take this same list object, so changes made by either
     * side are visible to the other.
     */
    private ArrayList<String> mSelectCategoryNames;

    private String id;
    private String userName;
    private String startTime;
    private String endTime;
    private String cover;
    private String specialty;//专业
    private String department;//系部
    private String baseData;

    private String studentNo;
    private String className;
    private String idCard;
    private String mobile;
    private String dorm;


    public String getBackground() {
        return background;
    }

    public String getBaseData() {
        return baseData;
    }

    public String getClassName() {
        return className;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public String getDorm() {
        return dorm;
    }

    public Date getEndData() {
        return endData;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLogo() {
        return logo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSpecialty() {
        return specialty;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public ArrayList<String> getSelectCategoryNames() {
        return mSelectCategoryNames;
    }


    /**
     * Covers the display and schedule fields, the category list, id, user name, cover, specialty,
     * department and base data, but leaves out the five student detail fields.
     */
    @Override
    public String toString() {
        return "AdmissionNoticePreview{" +
                "background='" + background + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", content='" + content + '\'' +
                ", startDate=" + startDate +
                ", endData=" + endData +
                ", mSelectCategoryNames=" + mSelectCategoryNames +
                ", id='" + id + '\'' +
                ", userName='" + userName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", cover='" + cover + '\'' +
                ", specialty='" + specialty + '\'' +
                ", department='" + department + '\'' +
                ", baseData='" + baseData + '\'' +
                '}';
    }

    public void setBackground(String background) {
        this.background = background;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getContent() {
        return content;
    }


    public void setEndData(Date endData) {
        this.endData = endData;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    public void setSelectCategoryNames(ArrayList<String> mSelectCategoryNames) {
        this.mSelectCategoryNames = mSelectCategoryNames;
    }
}
