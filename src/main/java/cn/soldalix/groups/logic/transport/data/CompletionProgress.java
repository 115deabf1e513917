/*
 * Response describing completion progress: an overall rate as both a Float and a prepared text, a
 * completion flag, a progress text and the per-member list in datas.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CompletionProgress extends BaseResp2 {

    /**
     * Boxed, so it is null rather than 0 when the response leaves it out.
     */
    private Float completionRate;
    private String completionRateText;
    private List<CompletionMember> datas;
    private Integer isCompletion;
    private String processText;


    public Float getCompletionRate() {
        return completionRate;
    }

    public String getCompletionRateText() {
        return completionRateText;
    }

    public List<CompletionMember> getDatas() {
        return datas;
    }

    public Integer getIsCompletion() {
        return isCompletion;
    }

    public String getProcessText() {
        return processText;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CompletionProgress;
     * isCompletion and rank have no getters here.
     */
    public class CompletionMember {
        // 头像
        private String avatar;
        private String extension;
        // 完成标识
        private Integer isCompletion;
        // 姓名
        private String name;
        private String rank;
        // 用户ID
        private Long userId;

        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }


        public String getName() {
            return name;
        }

        public Long getUserId() {
            return userId;
        }
    }
}
