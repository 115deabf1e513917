/*
 * Holds the settings of one screen category: display and power flags in VscreenSets, the apps
 * placed on the screen, a layout template, and a list of day entries. Each nested class is a plain
 * holder filled by setters or deserialisation, and the outer class only stores references without
 * reading or checking them. DefaultPeriod and SchoolScreenApp implement Comparable, so callers can
 * sort day lists by dayIndex and app lists by sort with Collections.sort, with a missing key
 * counted as 0. apps and schoolScreenApps are separate lists of the same type and are not kept in
 * step.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class VScreenCategorySetsResp extends BaseResponse {
    /**
     * Null until set; its flags are all Strings, so callers compare text instead of reading
     * booleans.
     */
    private VScreenCategorySetsResp.VscreenSets vscreenSets;
    /**
     * Declared as ArrayList rather than List, so a setter caller must pass an ArrayList, not, say,
     * the result of Arrays.asList.
     */
    private ArrayList<VScreenCategorySetsResp.SchoolScreenApp> apps;
    /**
     * One template per response rather than a list.
     */
    private VScreenCategorySetsResp.SchoolTemplet schoolTemplet;
    /**
     * Day entries typed as DefaultPeriod; call Collections.sort on this list to order it by
     * dayIndex.
     */
    private ArrayList<DefaultPeriod> screenInfo;

    public VScreenCategorySetsResp.VscreenSets getVscreenSets() {
        return vscreenSets;
    }

    public void setVscreenSets(VScreenCategorySetsResp.VscreenSets vscreenSets) {
        this.vscreenSets = vscreenSets;
    }

    public ArrayList<VScreenCategorySetsResp.SchoolScreenApp> getApps() {
        return apps;
    }

    public void setApps(ArrayList<VScreenCategorySetsResp.SchoolScreenApp> apps) {
        this.apps = apps;
    }

    public VScreenCategorySetsResp.SchoolTemplet getSchoolTemplet() {
        return schoolTemplet;
    }

    public void setSchoolTemplet(VScreenCategorySetsResp.SchoolTemplet schoolTemplet) {
        this.schoolTemplet = schoolTemplet;
    }

    public ArrayList<DefaultPeriod> getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(ArrayList<DefaultPeriod> screenInfo) {
        this.screenInfo = screenInfo;
    }

    /**
     * One day entry: its index, display name, and whether it is ticked.
     */
    public static class DefaultPeriod implements java.io.Serializable, Comparable<DefaultPeriod> {
        @Override
        public int compareTo(DefaultPeriod o) {
            // A null index counts as 0, so null and 0 tie and both sort before positive days; for
            // example null against 3 compares 0 with 3 and returns a negative value.
            // Integer.compare avoids the overflow that subtracting large indices could cause.
            return Integer.compare(dayIndex == null ? 0 : dayIndex, o.dayIndex == null ? 0 : o.dayIndex);
        }

        /**
         * Primitive boolean, so an absent value reads as false.
         */
        private boolean check;
        private Integer dayIndex;
        private String dayName;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public Integer getDayIndex() {
            return dayIndex;
        }

        public void setDayIndex(Integer dayIndex) {
            this.dayIndex = dayIndex;
        }

        public String getDayName() {
            return dayName;
        }

        public void setDayName(String dayName) {
            this.dayName = dayName;
        }
    }

    /**
     * One app placed on the screen, ordered by sort; pos is a separate int that compareTo ignores.
     */
    public static class SchoolScreenApp implements java.io.Serializable, Comparable<SchoolScreenApp> {
        @Override
        public int compareTo(SchoolScreenApp o) {
            // Same null-as-0 rule as DefaultPeriod: sort values null, 2 and 0 end up ordered null,
            // 0, 2, with null and 0 tied, so a stable sort keeps their input order.
            return Integer.compare(sort == null ? 0 : sort, o.sort == null ? 0 : o.sort);
        }

        /**
         * A schedule slot: the days it applies to and a start and end time, kept as text and never
         * parsed here.
         */
        public static class TimeSet implements java.io.Serializable {
            /**
             * Integers whose meaning is not checked here; nothing ties them to
             * DefaultPeriod.dayIndex.
             */
            private List<Integer> days;
            private String startTime;
            private String endTime;
            /**
             * A String flag with no fixed set of values in this code.
             */
            private String status;

            public List<Integer> getDays() {
                return days;
            }

            public void setDays(List<Integer> days) {
                this.days = days;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }

        /**
         * First of three schedule fields, alongside timeset and timesets; each has its own
         * accessor or public access, and none copies into another, so a reader must use the field
         * the sender filled.
         */
        private VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet;
        /**
         * Boxed, so it can be null; compareTo treats null as 0.
         */
        private Integer sort;
        /**
         * Plain int that defaults to 0 and plays no part in ordering.
         */
        private int pos;
        private String appName;
        private String status;
        /**
         * Boxed Integer, so null stays distinct from 0.
         */
        private Integer frame;
        private String nickname;
        private String metroSize;
        private String appType;
        /**
         * Public list of slots with no accessor, read and written directly.
         */
        public List<TimeSet> timesets;

        public VScreenCategorySetsResp.SchoolScreenApp.TimeSet getTimeSet() {
            return timeSet;
        }

        public void setTimeSet(VScreenCategorySetsResp.SchoolScreenApp.TimeSet timeSet) {
            this.timeSet = timeSet;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getFrame() {
            return frame;
        }

        public void setFrame(Integer frame) {
            this.frame = frame;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMetroSize() {
            return metroSize;
        }

        public void setMetroSize(String metroSize) {
            this.metroSize = metroSize;
        }

        public String getAppType() {
            return appType;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }
        /**
         * Separate field from timeSet, which differs only in letter case; setting one leaves the
         * other unchanged.
         */
        private TimeSet timeset;

        public TimeSet getTimeset() {
            return timeset;
        }

        public void setTimeset(TimeSet timeset) {
            this.timeset = timeset;
        }
    }

    /**
     * Links a school to a template, a style and a background by id; all ids are boxed Longs and
     * may be null.
     */
    public static class SchoolTemplet implements java.io.Serializable {
        private Long templetId;
        private Long styleId;
        private Long backgroundId;
        private Long schoolId;
        private Long id;
        private String description;

        public Long getTempletId() {
            return templetId;
        }

        public void setTempletId(Long templetId) {
            this.templetId = templetId;
        }

        public Long getStyleId() {
            return styleId;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public Long getBackgroundId() {
            return backgroundId;
        }

        public void setBackgroundId(Long backgroundId) {
            this.backgroundId = backgroundId;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Display and power settings for the category. Every flag is a String, so checks such as on or
     * off compare text, and no field is parsed or validated here.
     */
    public static class VscreenSets implements java.io.Serializable {
        /**
         * Text whose format is not parsed here; powerOffDays is kept in the same way.
         */
        private String brightDays;
        private String powerOffDays;
        private String voiceBroadcast;
        private String attendanceTakePhoto;
        private String faceDetectState;
        /**
         * Public field with no accessor, unlike its private neighbours.
         */
        public String imMsg;
        /**
         * Times are held as text, with brightEndTime beside it; nothing checks that start comes
         * before end.
         */
        private String brightStartTime;
        private String brightEndTime;
        private String allDayClose;
        private String closeInClass;
        /**
         * Public field with no accessor, read and written directly.
         */
        public String useTeachingTime;

        public String getBrightDays() {
            return brightDays;
        }

        public void setBrightDays(String brightDays) {
            this.brightDays = brightDays;
        }

        public String getPowerOffDays() {
            return powerOffDays;
        }

        public void setPowerOffDays(String powerOffDays) {
            this.powerOffDays = powerOffDays;
        }

        public String getVoiceBroadcast() {
            return voiceBroadcast;
        }

        public void setVoiceBroadcast(String voiceBroadcast) {
            this.voiceBroadcast = voiceBroadcast;
        }

        public String getAttendanceTakePhoto() {
            return attendanceTakePhoto;
        }

        public void setAttendanceTakePhoto(String attendanceTakePhoto) {
            this.attendanceTakePhoto = attendanceTakePhoto;
        }

        public String getFaceDetectState() {
            return faceDetectState;
        }

        public void setFaceDetectState(String faceDetectState) {
            this.faceDetectState = faceDetectState;
        }

        public String getBrightStartTime() {
            return brightStartTime;
        }

        public void setBrightStartTime(String brightStartTime) {
            this.brightStartTime = brightStartTime;
        }

        public String getBrightEndTime() {
            return brightEndTime;
        }

        public void setBrightEndTime(String brightEndTime) {
            this.brightEndTime = brightEndTime;
        }

        public String getAllDayClose() {
            return allDayClose;
        }

        public void setAllDayClose(String allDayClose) {
            this.allDayClose = allDayClose;
        }

        public String getCloseInClass() {
            return closeInClass;
        }

        public void setCloseInClass(String closeInClass) {
            this.closeInClass = closeInClass;
        }
        /**
         * Boxed Long id, while groupId is a String.
         */
        private Long categoryId;
        private String groupId;

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
    /**
     * A second app list of the same element type as apps, held and set separately from it.
     */
    private ArrayList<SchoolScreenApp> schoolScreenApps;

    public ArrayList<SchoolScreenApp> getSchoolScreenApps() {
        return schoolScreenApps;
    }

    public void setSchoolScreenApps(ArrayList<SchoolScreenApp> schoolScreenApps) {
        this.schoolScreenApps = schoolScreenApps;
    }
}
