/*
 * Wraps one Visualize record of font, logo, photo, motto, template and background settings plus
 * ids, status and times, each with a plain getter and setter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;

public class VisualResp extends BaseResp2 {
    private Visualize visualize;

    public Visualize getVisualize() {
        return visualize;
    }

    public void setVisualize(Visualize visualize) {
        this.visualize = visualize;
    }

    /**
     * Implements Serializable with no serialVersionUID, so the JVM derives one from the class
     * shape. Adding, removing or retyping a field makes copies serialized earlier fail to
     * deserialize. Every field is a String or a Long, both serializable, so the whole object can
     * be serialized.
     */
    public static class Visualize implements Serializable {
        /**
         * createTime and modifyTime are raw strings; no parsing or ordering check happens here.
         */
        private String createTime;
        /**
         * fontColor and fontSize are kept as strings, so callers must parse them before use;
         * nothing here checks their format.
         */
        private String fontColor;
        private String fontSize;
        private String groupId;
        /**
         * id and schoolId are nullable Longs, while groupId is a String.
         */
        private Long id;
        private String logo;
        private String modifyTime;
        private String motto;
        private String photo;
        private Long schoolId;
        private String status;
        private String template;
        /**
         * template and templateBackground are independent strings; setting one does not change the
         * other.
         */
        private String templateBackground;


        public String getCreateTime() {
            return createTime;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getFontSize() {
            return fontSize;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getMotto() {
            return motto;
        }

        public String getPhoto() {
            return photo;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public String getStatus() {
            return status;
        }

        public String getTemplate() {
            return template;
        }

        public String getTemplateBackground() {
            return templateBackground;
        }

        /**
         * Each setter assigns the given value as is, null included, with no validation.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public void setFontSize(String fontSize) {
            this.fontSize = fontSize;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setMotto(String motto) {
            this.motto = motto;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public void setTemplateBackground(String templateBackground) {
            this.templateBackground = templateBackground;
        }
    }
}
