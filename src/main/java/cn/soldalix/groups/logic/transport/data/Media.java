/*
 * Holds one media item attached to a message: its server-side identity and file details, its local
 * file state, and the fields set by the screens that send and show media. toJson and fromJson
 * convert it through the shared Gson instance from JsonUtils. Each of them catches any exception,
 * prints the stack trace and returns null, so a null result can mean the conversion failed. Every
 * other member is a plain getter or setter over one field.
 */
package cn.soldalix.groups.logic.transport.data;

public class Media extends BaseData {
    /**
     * 资源文件名
     */
    private String fileName;

    /**
     * Has a getter but no setter, so it stays 0 unless fromJson supplies a value.
     */
    private int downLoadCount;

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * 资源文件的后缀
     */
    private String extension;

    public Long getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     * 资源文件描述
     */
    private String description;

    /**
     * Backed by _localFileSize, which is kept apart from size; each has its own getter and setter,
     * so setting one leaves the other as it was.
     */
    public String getLocalFileSize() {
        return _localFileSize;
    }

    /**
     * 资源文件类型
     */
    private String extensionType;

    /**
     * 资源文件Id
     */
    private String fileId;

    /**
     * 资源文件大小
     */
    private String size;

    /**
     * 消息ID
     */
    private Long msgId;

    private String _localFileSize;

    /**
     * 资源ID
     */
    private Long id;

    private String msgType;

    private String modifyTime;

    private String type;

    public String getRemark() {
        return remark;
    }

    private String remark;

    private String createTime;

    public Long getWatchTime() {
        return watchTime;
    }

    /**
     * watchTime and duration are boxed Long, so either reads as null until it is set.
     */
    private Long watchTime;
    private Long duration;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalFileSize(String _localFileSize) {
        this._localFileSize = _localFileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public String getFileId() {
        return fileId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getDownLoadCount() {
        return downLoadCount;
    }

    public String getSize() {
        return size;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getType() {
        return type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setWatchTime(Long watchTime) {
        this.watchTime = watchTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Serializes this object as the shared Gson is configured. Any exception is swallowed after
     * printing and null is returned, so callers must check for null before sending or storing the
     * text.
     */
    public String toJson() {
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Static factory that returns null for malformed input instead of throwing, so a caller cannot
     * tell a failed parse from a null result by the return value alone.
     */
    public static Media fromJson(String json) {
        try {
            return cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(json, Media.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Members the senders and viewers of media read and set: the remote url and file path, the
    // local file and its state flag, the shown name, text and thumbnail, and the edit action.
    private String url;
    private String name;
    private String path;
    private String filePath;
    private String localPath;
    private String localFlag;
    private String thumbnail;
    private String text;
    private String action;
    /**
     * mediaId is a field apart from id; each has its own setter, and neither setter changes the
     * other.
     */
    private Long mediaId;
    /**
     * isLocal and localFlag are strings, not booleans; this class only stores them and gives their
     * values no meaning.
     */
    private String isLocal;
    private String mediaType;
    /** "d" on a media that was removed from its message. */
    private String flag;

    public String getFlag() {
        return flag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalFlag() {
        return localFlag;
    }

    public void setLocalFlag(String localFlag) {
        this.localFlag = localFlag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getMediaId() {
        return mediaId;
    }

    public void setMediaId(Long mediaId) {
        this.mediaId = mediaId;
    }

    public String getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(String isLocal) {
        this.isLocal = isLocal;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** The length of a recording, in seconds, as text. */
    private String length;

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
