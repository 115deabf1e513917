/*
 * Reply whose only added content is a public list of ApprovalMetaData entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ApprovalMetaResp extends BaseResponse {
    public List<ApprovalMetaData> metaDatas;
}
