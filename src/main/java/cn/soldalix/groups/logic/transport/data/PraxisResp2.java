/*
 * Response that wraps a single Praxis, read through getPraxis.
 */
package cn.soldalix.groups.logic.transport.data;

public class PraxisResp2 extends BaseResponse {

    private Praxis praxis;

    public Praxis getPraxis() {
        return praxis;
    }
}
