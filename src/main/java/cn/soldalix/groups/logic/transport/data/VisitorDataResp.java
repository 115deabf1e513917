package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VisitorDataResp extends BaseResponse {
    public List<GroupInfo> groups;
}
