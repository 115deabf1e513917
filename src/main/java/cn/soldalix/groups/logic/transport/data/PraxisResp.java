/*
 * Wraps one PraxisDetail whose fields have no accessors here. datas is a list of Object, so its
 * elements carry no declared type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisResp extends BaseResp2 {
    private PraxisDetail praxis;

    public static class PraxisDetail {
        private String describe;
        private List<Object> datas;
        private Long id;
        private String remark;
    }
}
