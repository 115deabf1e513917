/*
 * Wraps a file id and a Surface holding a title, content, button text and the related user info,
 * all read through getters.
 */
package cn.soldalix.groups.logic.transport.data;

public class FileSurfaceResp extends BaseResp2 {
    public String fileId;
    private Surface surface;

    public Surface getSurface() {
        return this.surface;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Surface is an inner, not static, class, so creating one in code needs an enclosing
     * FileSurfaceResp instance.
     */
    public class Surface {
        private String buttonText;
        private String content;
        private String title;
        private GroupRelationInfo userInfo;

        public String getButtonText() {
            return this.buttonText;
        }

        public String getContent() {
            return this.content;
        }

        public String getTitle() {
            return this.title;
        }

        public GroupRelationInfo getUserInfo() {
            return this.userInfo;
        }
    }
}
