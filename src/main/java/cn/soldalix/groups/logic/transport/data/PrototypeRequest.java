/*
 * Holds a list of prototype items and a single item, filled only through setters; either one may
 * be left null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PrototypeRequest {
    private List<PrototypeList.PrototypeItem> prototypes;
    private PrototypeList.PrototypeItem prototype;

    public void setPrototypes(List<PrototypeList.PrototypeItem> prototypes) {
        this.prototypes = prototypes;
    }

    public void setPrototype(PrototypeList.PrototypeItem prototype) {
        this.prototype = prototype;
    }
}
