/*
 * Response whose obj is a list of AdmissionItem records with ids, times, a school id, a logo, a
 * status and a type.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp2;

import java.util.List;

public class AdmissionListResp extends BaseResp2 {

    private List<AdmissionItem> obj;

    public List<AdmissionItem> getObj() {
        return obj;
    }

    public static class AdmissionItem {
        private Long id;
        private String createTime;
        private String modifyTime;
        private Long schoolId;
        private String logo;
        private String status;
        private String type;

        /**
         * Only the logo has a getter; the other fields can be filled but not read from outside.
         */
        public String getLogo() {
            return logo;
        }
    }
}
