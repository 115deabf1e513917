/*
 * Base response listing PraiseInfo entries. The list is null, not empty, when the reply leaves it
 * out.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraiseResp extends BaseResponse {
    private List<PraiseInfo> praises;

    public List<PraiseInfo> getPraises() {
        return praises;
    }

    public void setPraises(List<PraiseInfo> praises) {
        this.praises = praises;
    }
}
