/*
 * Holds one page of file items. currentPage and hasNextPage are strings, so callers must parse
 * them before comparing them or doing arithmetic.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FileListResp extends BaseResponse {
    private String currentPage;
    private String hasNextPage;
    private List<FileItem> datas;

    public String getCurrentPage() {
        return currentPage;
    }

    public List<FileItem> getDatas() {
        return datas;
    }

    public String getHasNextPage() {
        return hasNextPage;
    }

    /**
     * Fields are package-private, so other classes in this package can read them without the
     * getters; size is a boxed Long and may be null.
     */
    public static class FileItem {
        String createTime;
        String extension;
        String fileId;
        String name;
        Long size;
        String type;

        public String getCreateTime() {
            return createTime;
        }

        public String getExtension() {
            return extension;
        }

        public String getFileId() {
            return fileId;
        }

        public String getName() {
            return name;
        }

        public Long getSize() {
            return size;
        }

        public String getType() {
            return type;
        }
    }
}
