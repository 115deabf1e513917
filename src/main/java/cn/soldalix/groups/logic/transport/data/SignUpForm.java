/*
 * Sign-up form holding an audit flag and an enroll table, which in turn holds a list of metadata
 * entries and a questionnaire wrapping a list of questions. fromJson48 and toJson48 convert the
 * whole nested tree to and from JSON through the shared Gson. Reading returns null instead of
 * throwing when the JSON cannot be parsed.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class SignUpForm {
    /**
     * Kept as a String, so whatever text the JSON holds passes through unchanged instead of being
     * coerced to true or false.
     */
    private String isAudit;
    private SignUpForm.EnrollTable enrollTable;

    public String getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(String isAudit) {
        this.isAudit = isAudit;
    }

    public SignUpForm.EnrollTable getEnrollTable() {
        return enrollTable;
    }

    public void setEnrollTable(SignUpForm.EnrollTable enrollTable) {
        this.enrollTable = enrollTable;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static SignUpForm fromJson48(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, SignUpForm.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes the nested enroll table and questionnaire along with this object, using the
     * shared Gson's settings.
     */
    public String toJson48() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class EnrollTable {
        public static class Questionnaire {
            public List<QuestionInfo.Question> questions;

            /**
             * This is the only constructor; Gson can still build the class while parsing, because
             * it allocates objects that lack a no-arg constructor.
             */
            public Questionnaire(List<QuestionInfo.Question> questions) {
                this.questions = questions;
            }
        }

        private List<MetaData> metaDatas;
        private SignUpForm.EnrollTable.Questionnaire questionnaire;

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public void setMetaDatas(List<MetaData> metaDatas) {
            this.metaDatas = metaDatas;
        }

        public SignUpForm.EnrollTable.Questionnaire getQuestionnaire() {
            return questionnaire;
        }

        public void setQuestionnaire(SignUpForm.EnrollTable.Questionnaire questionnaire) {
            this.questionnaire = questionnaire;
        }
    }
}
