/*
 * Adds a return code and a total score to ScoreInfo; toString prints both.
 */
package cn.soldalix.groups.logic.transport.data;

public class ResultResp extends ScoreInfo {

    public int ret;
    public float total_score;

    @Override
    public String toString() {
        return "返回值："+ret+"，"+"总分："+total_score;
    }
}
