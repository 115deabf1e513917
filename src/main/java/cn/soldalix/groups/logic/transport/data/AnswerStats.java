/*
 * Carries the answer statistics of one reply: a total answer count, rate and time strings, option
 * rates keyed by string, team scores keyed by integer, and a list of AnswerItem rows. AnswerItem
 * rows can nest. The two-argument constructor gives a row a children list that addChild appends
 * to, while a row from the no-argument constructor has no list, so addChild on it does nothing.
 * Row equality and hashing go by userId when one is set. The boxed fields get defaults from their
 * getters: false for isTeam, Constants.SelectionMode.none for challengerTeam and 0 for
 * correntRatio.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.logic.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerStats extends BaseResponse {
    private int answerTotal;
    private String correntRate;
    private String spendTime;
    /**
     * msgId can be set through this class's methods but not read back through them.
     */
    private Long msgId;
    private Map<String, String> optionRate;
    private List<AnswerItem> answers;
    /**
     * Both key and value are boxed Integers, so looking up a team that has no entry yields null
     * rather than 0.
     */
    private Map<Integer, Integer> teamScore;
    private String url;

    public int getAnswerTotal() {
        return answerTotal;
    }

    public List<AnswerItem> getAnswers() {
        return answers;
    }

    public String getCorrentRate() {
        return correntRate;
    }

    public Map<String, String> getOptionRate() {
        return optionRate;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public Map<Integer, Integer> getTeamScore() {
        return teamScore;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setAnswers(List<AnswerItem> answers){
        this.answers = answers;
    }

    public static class AnswerItem {
        public Long userId;
        public String userName;
        private String userType;
        public  int    isCorrent;
        public String isOpen;
        public Long optionId;
        public String spendTime;
        public String userAvatar;
        public List<QuestionOption> options;
        public String questionType;
        public String isOpenAll;
        public String rightRate;
        private Integer correntRatio;
        public Boolean isTeam;
        public Integer challengerTeam;
        public List<AnswerItem> children;

        /**
         * Only rows built here start with a non-null children list, so only they can collect child
         * rows.
         */
        public AnswerItem(Boolean isTeam, Integer challengerTeam) {
            this.isTeam = isTeam;
            this.challengerTeam = challengerTeam;
            children = new ArrayList<>();
        }

        /**
         * Leaves children null, so addChild drops anything passed to it and getChildren returns
         * null for this row.
         */
        public AnswerItem() {
        }

        /**
         * When children is null the child is discarded; no list is created on demand.
         */
        public void addChild(AnswerItem data) {
            if(children != null) {
                children.add(data);
            }
        }

        public void setCorrentRatio(Integer correntRatio) {
            this.correntRatio = correntRatio;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }
        public int getIsCorrent() {
            return isCorrent;
        }

        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        /**
         * Two rows are equal when the other row has a userId equal to this row's; if the other
         * row's userId is null, Object identity decides. For example, two rows with userId 7 are
         * equal even if every other field differs, but a row with userId 7 never equals a row
         * whose userId is null.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            }

            if(obj instanceof AnswerItem) {
                AnswerItem data = (AnswerItem) obj;
                if(data.getUserId() != null) {
                    return data.getUserId().equals(getUserId());
                }
            }
            return super.equals(obj);
        }

        public String getIsOpenAll() {
            return isOpenAll;
        }

        public List<QuestionOption> getOptions() {
            return options;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setIsOpenAll(String isOpenAll) {
            this.isOpenAll = isOpenAll;
        }

        /**
         * Matches equals: rows with the same non-null userId share Long's hash, and a row without
         * a userId falls back to the identity hash.
         */
        @Override
        public int hashCode() {
            if(getUserId() != null) {
                return getUserId().hashCode();
            }
            return super.hashCode();
        }

        public String getSpendTime() {
            return spendTime;
        }

        public Long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserType() {
            return userType;
        }

        /**
         * A null flag reads as false, so rows from the no-argument constructor count as non-team
         * unless the flag is set later.
         */
        public boolean isTeam() {
            return isTeam == null ? false : isTeam;
        }

        /**
         * When no challenger team was given, the getter returns Constants.SelectionMode.none
         * instead of null.
         */
        public Integer getChallengerTeam() {
            return challengerTeam == null ? Constants.SelectionMode.none : challengerTeam;
        }

        public List<AnswerItem> getChildren() {
            return children;
        }

        /**
         * A null ratio reads as 0, so callers can do arithmetic without a null check.
         */
        public int getCorrentRatio() {
            return correntRatio == null ? 0 : correntRatio;
        }

        public void setChallengerTeam(Integer challengerTeam) {
            this.challengerTeam = challengerTeam;
        }
        /**
         * team and correctRatio are separate fields from challengerTeam and correntRatio; writing
         * one of a pair never changes the other.
         */
        private String team;
        private String correctRatio;

        public String getTeam() {
            return team;
        }

        public void setTeam(String team) {
            this.team = team;
        }

        public String getCorrectRatio() {
            return correctRatio;
        }

        public void setCorrectRatio(String correctRatio) {
            this.correctRatio = correctRatio;
        }
    }
}
