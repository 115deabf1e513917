/*
 * Groups what a video page shows: its replies, praises, play count, course title, media items and
 * course files. It is a plain holder that does not extend BaseResponse, so it sits inside a
 * response rather than being one, and each list is set and read independently.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VideoMediaEntity {
    /**
     * Null until set; the getters hand back the stored list itself, so changes through it reach
     * this object.
     */
    private List<Reply> replies;
    private List<PraiseInfo> praises;
    /**
     * A String, so counting or formatting needs parsing first.
     */
    private String playCount;
    private String courseTitle;
    private List<Media> medias;
    /**
     * Course files held as FileMessage, apart from medias, which holds Media entries.
     */
    private List<FileMessage> courses;

    public List<Reply> getReplies() {
        return replies;
    }

    public void setReplies(List<Reply> replies) {
        this.replies = replies;
    }

    public List<PraiseInfo> getPraises() {
        return praises;
    }

    public void setPraises(List<PraiseInfo> praises) {
        this.praises = praises;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public List<FileMessage> getCourses() {
        return courses;
    }

    public void setCourses(List<FileMessage> courses) {
        this.courses = courses;
    }
}
