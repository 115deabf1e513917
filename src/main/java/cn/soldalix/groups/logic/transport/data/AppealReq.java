/*
 * Request body wrapping one ReviewAppeal under the key appeal.
 */
package cn.soldalix.groups.logic.transport.data;

public class AppealReq {
    private ReviewAppeal appeal;

    public void setAppeal(ReviewAppeal appeal) {
        this.appeal = appeal;
    }
}
