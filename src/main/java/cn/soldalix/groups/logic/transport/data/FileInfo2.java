/*
 * Describes a file with its id, name, read count, remark and type; readCount is a boxed Integer
 * and is null when not supplied.
 */
package cn.soldalix.groups.logic.transport.data;

public class FileInfo2 {

    private String fileId;
    private String fileName;
    private Integer readCount;
    private String remark;
    private String readed;
    private String type;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }
}
