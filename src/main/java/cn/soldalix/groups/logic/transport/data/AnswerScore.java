package cn.soldalix.groups.logic.transport.data;

public class AnswerScore extends CourseListResp.CommentItem {
    /**
     * Both boxed, so either may be null when absent.
     */
    private Integer isAnswer;
    private Integer totalScore;
    
    public Integer getIsAnswer() {
        return this.isAnswer;
    }
    
    public Integer getTotalScore() {
        return this.totalScore;
    }
}
