/*
 * A quiz with its scores, answer counts, title, one question, explanation, expiry, ids,
 * participation and anonymity flags. toQuestionInfo builds a new QuestionInfo.Questionnaire from a
 * quiz. It copies the id, message id, title, expiry, explanation, anonymity, display, target and
 * share fields, and wraps the single question in a one-element list. The score, count, join,
 * creator and userId fields are not carried over.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 测验
 */
public class QuizInfo {

	/**
	 * 总分
	 */
	private Integer fullScore;
	/**
	 * 考试分数
	 */
	private Integer score;
	/**
	 * 回答题目和
	 */
	private Integer answerCount;
	/**
	 * 回答对的数量
	 */
	private Integer correntCount;
	/**
	 * 问的总数
	 */
	private Integer totalQuestionCount;
	/**
	 * 是否有显示功能
	 * */
	public Boolean display;
	/**
	 * 是否有匿名功能
	 * */
	public Integer anonymous;
	/**
	 * 归属目标，
	 * */
	public Long targetId;
	/**
	 * 测验标题
	 */
	private String title;
	/**
	 * 测验题
	 */
	private QuestionInfo.Question questions;
	/**
	 * 测验解释
	 */
	private String explain;
	/**
	 * 有效日期
	 */
	private String expirationDate;
	/**
	 * 根据业务ID
	 */
	private Long id;
	/**
	 * 根据 msgId
	 */
	private Long msgId;
	/**
	 * 是否参与
	 */
	private Boolean joinFlag;
	/**
	 * 参与人数
	 */
	private Integer joinCount;
	/**
	 * 是否为创建者
	 */
	private Boolean isCreator;
	/**
	 * 是否为匿名考试
	 */
	private Integer isAnonymous;

	/**
	 * Boxed, so a missing share flag is null and passes as null into the questionnaire.
	 */
	private Integer allowShare;

	/**
	 * Has no accessor in this class.
	 */
	private String userId;

	public Integer getAllowShare() {
		return allowShare;
	}

	public Integer getAnonymous() {
		return anonymous;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getExplain() {
		return explain;
	}

	public Long getId() {
		return id;
	}

	public Integer getIsAnonymous() {
		return isAnonymous;
	}

	public Long getMsgId() {
		return msgId;
	}

	public QuestionInfo.Question getQuestions() {
		return questions;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Reads every value from the quizInfo argument, not from this, so a.toQuestionInfo(b) converts
	 * b. A null argument throws NullPointerException at the first getter.
	 */
	public QuestionInfo.Questionnaire toQuestionInfo(QuizInfo quizInfo) {
		QuestionInfo.Questionnaire questionnaire = new QuestionInfo.Questionnaire();
		questionnaire.setId(quizInfo.getId());
		questionnaire.setMsgId(quizInfo.getMsgId());
		questionnaire.setTitle(quizInfo.getTitle());
		questionnaire.setExpirationDate(quizInfo.getExpirationDate());
		// The list always ends up with exactly one element. When getQuestions returns null, it
		// holds a single null entry, size 1, rather than being empty.
		List<QuestionInfo.Question> questions = new ArrayList<QuestionInfo.Question>();
		QuestionInfo.Question question = quizInfo.getQuestions();
		// 添加到当前考试题库
		questions.add(question);
		questionnaire.setQuestions(questions);
		questionnaire.setExplain(quizInfo.getExplain());
		questionnaire.setAnonymous(quizInfo.getAnonymous());
		questionnaire.setIsAnonymous(quizInfo.getIsAnonymous());
		// display and targetId are public, so they are assigned directly instead of through
		// setters.
		questionnaire.display = quizInfo.display;
		questionnaire.targetId = quizInfo.targetId;
		questionnaire.setAllowShare(quizInfo.getAllowShare());
		return questionnaire;
	}
}
