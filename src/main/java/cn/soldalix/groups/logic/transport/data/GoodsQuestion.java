package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a public questionnaire: its page url, or the questionnaire with its results.
 */
public class GoodsQuestion extends BaseResponse {
    private QuestionInfo.Questionnaire questionnaire;
    public String url;

    public QuestionInfo.Questionnaire getQuestionnaire() {
        return questionnaire;
    }
}
