/*
 * Reply listing files as FileItem entries. FileInfo describes a single file, with remark and path
 * where FileItem has mark. Both are inner, non-static classes, so code calling new on either needs
 * an enclosing FileListResp2 instance.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FileListResp2 extends BaseResponse {
    private List<FileItem> files;

    public List<FileItem> getFiles() {
        return files;
    }

    public class FileItem {
        private String id;
        private String extension;
        private String name;
        /**
         * creator has no getter in this class; size is boxed and can be null.
         */
        private Long creator;
        private Long size;
        private String mark;


        public String getMark() {
            return mark;
        }
    
        private String url;
        private String thumbnail;
        /** A converted file's pages: a JSON array of FileItem. */
        private String data;

        /**
         * Returns the raw text; turning it into FileItem objects is left to the caller.
         */
        public String getData() {
            return data;
        }

        public String getId() {
            return id;
        }

        public String getExtension() {
            return extension;
        }

        public String getName() {
            return name;
        }

        public Long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * Separate from FileItem: it adds path and uses remark where FileItem uses mark, so one type
     * cannot be passed where the other is expected.
     */
    public class FileInfo {
        private String id;
        private String extension;
        private String name;
        private Long creator;
        private Long size;
        private String remark;
        private String data;
        private String url;
        private String path;
        private String thumbnail;

        public String getData() {
            return data;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getExtension() {
            return extension;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public Long getSize() {
            return size;
        }
    }
}
