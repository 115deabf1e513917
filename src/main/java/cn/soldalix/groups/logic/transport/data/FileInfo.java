package cn.soldalix.groups.logic.transport.data;

/**
 * Setters return this so calls can be chained. Only id and readed have setters; the other fields
 * have getters only.
 */
public class FileInfo {

    /**
     * 文件的本地ID
     */
    private String id;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件的扩展名
     */
    private String extension;

    /**
     * 文件类别
     */
    private String type;

    /**
     * 文件ID
     */
    private String fileId;

    /** 是否隐藏5秒后的提示 */
    private boolean isHideFiveSecTips;

    /** 是否已读 */
    private String readed;

    /** The file's address, or the link itself for a "url" entry. */
    private String url;

    /** "0" when the address must first be requested (requestPlayUrl). */
    private String status;

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    /**
     * readed is a String, not a flag, so callers compare its text instead of testing it as true or
     * false.
     */
    public String getReaded() {
        return readed;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads false until the field is assigned, because a boolean field defaults to false.
     */
    public boolean isHideFiveSecTips() {
        return isHideFiveSecTips;
    }

    public FileInfo setId(String id) {
        this.id = id;
        return this;
    }

    public FileInfo setReaded(String readed) {
        this.readed = readed;
        return this;
    }
}
