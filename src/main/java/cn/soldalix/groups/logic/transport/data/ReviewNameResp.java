/*
 * Response that carries a list of review appeals; the getter hands back the stored list itself,
 * not a copy.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class ReviewNameResp extends BaseResponse {
    private ArrayList<ReviewAppeal> reviews;

    public ArrayList<ReviewAppeal> getReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<ReviewAppeal> reviews) {
        this.reviews = reviews;
    }
}
