/*
 * Base response with a list of group records and one group rating.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RatingResp extends BaseResponse {
    public List<RatingItem> groupRecords;
    public RatingItem groupRating;
}
