/*
 * Response carrying a list of PraiseInfo entries, null when the key is absent.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraiseListResp2 extends BaseResp2 {
    private List<PraiseInfo> praises;

    public List<PraiseInfo> getPraises() {
        return praises;
    }
}
