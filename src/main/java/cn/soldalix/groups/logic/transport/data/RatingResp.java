package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RatingResp extends BaseResponse {
    public String groupRecords;
    public String groupRating;
}
