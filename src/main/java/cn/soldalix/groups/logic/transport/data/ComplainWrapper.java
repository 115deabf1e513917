/*
 * Wraps one ComplainRequest under the complainInfo field, which has a setter and no getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class ComplainWrapper {
    private ComplainRequest complainInfo;

    public void setComplainInfo(ComplainRequest complainInfo) {
        this.complainInfo = complainInfo;
    }
}
