/*
 * Base response carrying one open flag, which stays false when absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class OpenStatus extends BaseResponse {
    public boolean open;
}
