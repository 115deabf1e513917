/*
 * Wraps a file upload response. A FileInfo sits under two separate fields, file and fileInfo, and
 * FileThumbs describes the original and thumbnail image sizes. FileThumbs parses itself from its
 * own JSON body and returns null on failure without logging.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class FileResp extends BaseResponse{
    /**
     * File has only a getter, while fileInfo below has both; nothing here links the two.
     */
    private FileInfo file;

    public FileInfo getFile() {
        return file;
    }

    public static class FileInfo{
        private String name;

        private long size;

        private String viewpath;

        private String id;

        private String remark;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public long getSize() {
            return size;
        }

        /**
         * Returns the viewpath field; there is no getter under that field's own name.
         */
        public String getUrl() {
            return viewpath;
        }

        /**
         * FileThumbs is nested in FileInfo but is not a field of it, so it is parsed separately
         * from its own body.
         */
        public static class FileThumbs{
            private ImageSize original;
            private ImageSize thumb;

            public ImageSize getOriginal() {
                return original;
            }

            public ImageSize getThumb() {
                return thumb;
            }

            /**
             * Delegates to fromJson, so both names give the same result, including null on bad
             * input.
             */
            public static FileThumbs parseJson(String body) {
                return fromJson(body);
            }

            public static FileThumbs fromJson(String body) {
                try {
                    return JsonUtils.getGson().fromJson(body, FileThumbs.class);
                } catch (Exception e) {
                    // unparsable input yields null
                }
                return null;
            }

            public static class ImageSize{
                private int height;
                private int  width;
                
                public int getHeight() {
                    return height;
                }

                public int getWidth() {
                    return width;
                }
            }
        }
    }
    private FileResp.FileInfo fileInfo;

    public FileResp.FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileResp.FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
