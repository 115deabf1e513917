/*
 * Response that adds one public url string to the base response fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UrlResp extends BaseResponse {
    public String url;
}
