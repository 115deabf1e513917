/*
 * Pairs a list of metadata entries with a list of group relations, both set through setters and
 * with no getters here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MetaRelationData {
    private List<MetaData> metaDatas;
    private List<GroupRelationInfo> relations;

    public void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }
}
