package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;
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

    /**
     * The questions as QuestionInfo2: ones that already are stay the same objects, others are
     * copied field by field through JSON. Null stays null.
     */
    public static List<QuestionInfo2> fromQuestions(List<? extends Question> questions) {
        if (questions == null) {
            return null;
        }
        List<QuestionInfo2> result = new ArrayList<>(questions.size());
        for (Question q : questions) {
            if (q == null || q instanceof QuestionInfo2) {
                result.add((QuestionInfo2) q);
            } else {
                result.add(JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(q), QuestionInfo2.class));
            }
        }
        return result;
    }
}
