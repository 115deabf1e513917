/*
 * Response wrapping a path and a user name in a public data object.
 */
package cn.soldalix.groups.logic.transport.data;

public class PathResp extends BaseResponse {

    public PathData data;

    public static class PathData {
        public String path;
        public String userName;
    }
}
