/*
 * Response whose obj is a list of strings, returned as the same ArrayList instance it holds.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp2;

import java.util.ArrayList;

public class AdmissionStringResp extends BaseResp2 {

    private ArrayList<String> obj;

    public ArrayList<String> getObj() {
        return obj;
    }
}
