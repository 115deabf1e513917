/*
 * Carries one real-time classroom message as JSON: a command string plus whatever payload that
 * command needs, such as canvas text, pen settings, a background, a video, a question, like
 * points, a screen image or a list of persons. Senders fill fields through setters and call
 * toJsonString; receivers call parseClassroomMessage and read the payload through getters. Each
 * payload is a nested static type, and the shared Gson maps all of them by reflection.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字化校园消息数据
 */
public class ClassroomMessage {

    private String contentTxt;

    /**
     * 控制命令
     */
    private String command;
    /**
     * extensionJson and msgJson hold JSON text as plain strings, so Gson writes them as quoted,
     * escaped strings rather than nested objects.
     */
    private String extensionJson;
    private String msgJson;
    private String userId;
    private String userName;
    private String userType;
    /**
     * appType, groupId and screen are public and can be assigned directly; Gson maps public and
     * private fields alike.
     */
    public String appType;

    /**
     * 班群id
     */
    public String groupId;
    /**
     * 大屏当前同时在线人数
     */
    private Integer onlineCount;
    /**
     * 用户头像地址
     */
    private String logo;
    /**
     * 用户头像
     */
    private String userAvatar;
    /**
     * 用户身份
     */
    private String role;
    /**
     * 组id
     */
    private Integer team;
    /**
     * 屏幕宽度
     */
    private Integer screenWidth;
    /**
     * 屏幕高度
     */
    private Integer screenHeight;
    /**
     * 人员信息
     */
    private List<PersonInfo> persons;
    /**
     * A single person, kept apart from the persons list; a message may carry either or both.
     */
    private PersonInfo person;
    /**
     * 人员ID集合
     */
    private ArrayList<String>  userIds;

    /**
     * 大屏黑板内容
     */
    private String canvas;

    private BackgroundInfo background;

    public ScreenUrls screen;

    private VideoInfo video;

    /**
     * 题目
     */
    private String title;
    /**
     * 画笔属性
     */
    private PaintInfo paint;
    /**
     * 评分属性
     */
    private Float score;
    /**
     * 答题属性
     */
    private QuestionAnswer question;

    /**
     * 点赞坐标
     */
    private List<PointInfo> points;

    private String remark;

    private String fileId;

    private ContentInfo content;

    /**
     * Set when the sender asks this client to send its online status again.
     */
    private Integer status;

    /**
     * 设置 控制命令
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * 设置 大屏黑板内容
     */
    public void setCanvas(String canvas) {
        this.canvas = canvas;
    }

    /**
     * 设置 用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 设置 同步消息内容
     */
    public void setContentTxt(String content) {
        // The parameter is named content, but it fills contentTxt, not the ContentInfo field
        // content.
        this.contentTxt = content;
    }

    public String getContentTxt(){
        return contentTxt;
    }

    /**
     * 获取 扩展
     */
    public String getExtensionJson() {
        return extensionJson;
    }

    /**
     * 获取 头像地址
     */
    public String getLogo() {
        return logo;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setTeam(Integer team) {
        this.team = team;
    }


    /**
     * Returns null instead of throwing when Gson fails, so callers must check the result before
     * sending.
     */
    public String toJsonString() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when data is null or cannot be mapped onto this class. The exception is printed
     * and not rethrown, so a malformed message yields null rather than an exception.
     */
    public static ClassroomMessage parseClassroomMessage(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, ClassroomMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCanvas() {
        return canvas;
    }

    public String getCommand() {
        return command;
    }

    public void setExtensionJson(String extensionJson) {
        this.extensionJson = extensionJson;
    }


    public void setRole(String role) {
        this.role = role;
    }


    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public Integer getOnlineCount() {
        return onlineCount;
    }


    public PaintInfo getPaint() {
        return paint;
    }

    public PersonInfo getPerson() {
        return person;
    }

    public void setPaint(PaintInfo paint) {
        this.paint = paint;
    }

    public void setBackground(BackgroundInfo background) {
        this.background = background;
    }

    public void setPersons(List<PersonInfo> persons) {
        this.persons = persons;
    }

    public BackgroundInfo getBackground() {
        return background;
    }

    public List<PersonInfo> getPersons() {
        return persons;
    }

    public String getRole() {
        return role;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }


    public Integer getTeam() {
        return team;
    }

    public Integer getStatus() {
        return status;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * userId is a Long here, while ClassroomMessage.userId is a String.
     */
    public static class PersonInfo {
        private Long userId;
        private String name;


        public Long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * x and y are boxed Floats, so they stay null when the sender leaves them out.
     */
    public static class PointInfo {
        private Float x;
        private Float y;

        public Float getX() {
            return x;
        }

        public Float getY() {
            return y;
        }

        public void setX(Float x) {
            this.x = x;
        }

        public void setY(Float y) {
            this.y = y;
        }

    }

    public static class BackgroundInfo {
        private String picture;
        private String color;
        private Integer index;

        /**
         * This no-argument constructor is what Gson can use to create instances. The index
         * constructor builds a background chosen by index alone and leaves picture and color null.
         */
        public BackgroundInfo() {

        }

        public BackgroundInfo(Integer index) {
            this.index = index;
        }

        public String getPicture() {
            return picture;
        }

        public Integer getIndex() {
            return index;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }
    }

    public void setPoints(List<PointInfo> points) {
        this.points = points;
    }

    public List<PointInfo> getPoints() {
        return points;
    }

    /**
     * Both fields hold immutable values (Integer and String), so the shallow copy made by clone()
     * is fully independent of the original.
     */
    public static class PaintInfo implements Cloneable {
        /**
         * 画笔大小
         */
        private Integer size;
        private String color;

        public String getColor() {
            return color;
        }

        public Integer getSize() {
            return size;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSize(Integer size) {
            this.size = size;
        }

        @Override
        public PaintInfo clone() {
            try {
                // Object.clone copies the runtime class field by field, so cloning a Paint returns
                // a Paint that keeps its type. The catch cannot run because this class implements
                // Cloneable; it only rethrows as AssertionError.
                return (PaintInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A pen with its kind: type "0" erases, "1" draws round. */
    public static class Paint extends PaintInfo {
        /**
         * Adds a type key beside the inherited size and color. When JSON is parsed into a field
         * declared as PaintInfo, Gson creates a PaintInfo, so the type key is not kept.
         */
        public String type;
    }


    /**
     * msgId, type and groupId have no accessors, so this object is only filled or written through
     * Gson.
     */
    public static class ContentInfo {
        @SuppressWarnings("unused")
        private String msgId;
        @SuppressWarnings("unused")
        private String type;

        @SuppressWarnings("unused")
        private String groupId;
    }

    /**
     * Of the video fields, only status and location have getters; id, name and fileId are set for
     * sending.
     */
    public static class VideoInfo {
        private Long id;
        private String name;
        private String status;
        private String fileId;

        private String location;

        public void setId(Long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setPerson(PersonInfo person) {
        this.person = person;
    }


    public String getTitle() {
        return title;
    }

    public Float getScore() {
        return score;
    }

    public QuestionAnswer getQuestion() {
        return question;
    }

    public void setQuestion(QuestionAnswer question) {
        this.question = question;
    }

    /**
     * setIndex takes a primitive int that is boxed into the Integer field, while getIndex can
     * still return null for a parsed message without an index key.
     */
    public static class QuestionAnswer {
        private String isPublic;
        private String answers;
        private String url;
        private Integer index;

        public String getAnswers() {
            return answers;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIsPublic(String isPublic) {
            this.isPublic = isPublic;
        }

        public void setAnswers(String answers) {
            this.answers = answers;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }



    public static class ScreenUrls {
        // 推流地址
        public String rtmp;
        // 播放地址
        public String flv;
        // HLS
        public String m3u8;

        // 直播类型
        public String type;
    }
    /**
     * paintInfo is a second PaintInfo slot under its own key, separate from paint; setting one
     * does not touch the other.
     */
    private ClassroomMessage.PaintInfo paintInfo;
    /**
     * onlineUsers holds plain strings, unlike persons, which holds PersonInfo objects.
     */
    private List<String> onlineUsers;

    public ClassroomMessage.PaintInfo getPaintInfo() {
        return paintInfo;
    }

    public void setPaintInfo(ClassroomMessage.PaintInfo paintInfo) {
        this.paintInfo = paintInfo;
    }

    public List<String> getOnlineUsers() {
        return onlineUsers;
    }

    public void setOnlineUsers(List<String> onlineUsers) {
        this.onlineUsers = onlineUsers;
    }

    /**
     * image has only a getter, so it reaches this class through parsing.
     */
    private ImageInfo image;

    public ImageInfo getImage() {
        return image;
    }

    /** A screen image sent as base64 data. */
    public static class ImageInfo {
        private String data;

        public String getData() {
            return data;
        }
    }
}
