/*
 * Response that holds a list of answer-score entries and a loosely typed subject list, both behind
 * plain accessors. The nested ResourceQuery is a separate holder for a subject id, a page number
 * and an extension type, and no field of the outer class uses it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ResourcePage extends BaseResponse {
    /**
     * Elements are typed only as Object, so after Gson parsing each one is a generic JSON value
     * rather than a model class, and callers must inspect or cast it.
     */
    private List<Object> subjects;
    private List<AnswerScore> resources;

    public List<Object> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Object> subjects) {
        this.subjects = subjects;
    }

    public List<AnswerScore> getResources() {
        return resources;
    }

    public void setResources(List<AnswerScore> resources) {
        this.resources = resources;
    }

    public static class ResourceQuery {
        private String subjectId;
        /**
         * Primitive int, so a page that is never set, or missing from the JSON, reads as 0.
         */
        private int page;
        private String extensionType;

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getExtensionType() {
            return extensionType;
        }

        public void setExtensionType(String extensionType) {
            this.extensionType = extensionType;
        }
    }
}
