package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class QuestionInfo2 extends Question {
    private String questionType;

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static QuestionInfo2 fromJson32(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, QuestionInfo2.class);
        } catch (Exception e) {
            return null;
        }
    }
}
