/*
 * Returns one page of practice groups and a list of questions; currentPage, hasNextPage and count
 * are boxed Integers, null when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 练习题目列表返回
 *
 */
public class PraxisListResp extends BaseResponse {

    public List<PraxisGroupInfo> getDatas() {
        return datas;
    }

    private Integer currentPage;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    private Integer hasNextPage;
    public Integer getCount() {
        return count;
    }

    private Integer count;
    private List<PraxisGroupInfo> datas;

    public List<QuestionInfo2> getQuestions() {
        return questions;
    }

    private List<QuestionInfo2> questions;
}
