/*
 * Reply holding a single RemindSet record of public fields, with period and description kept as
 * strings.
 */
package cn.soldalix.groups.logic.transport.data;

public class RemindSettingsResp extends BaseResponse {
    public RemindSet remindSets;

    public static class RemindSet{
        public Long id;
        public String schoolId;
        public String appType;
        public String period;
        public String description;
    }
}
