/*
 * Response that lists pads by name only; vpads stays null until assigned, and each Vpad holds just
 * its name.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VPadSpaceResp extends BaseResponse {
    public List<VPadSpaceResp.Vpad> vpads;

    public static class Vpad {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
